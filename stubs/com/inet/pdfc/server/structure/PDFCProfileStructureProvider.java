// Stand-in for the comparison server's API: the settings of comparison profiles.
package com.inet.pdfc.server.structure;

import com.inet.config.structure.provider.ConfigStructureSettings;
import com.inet.pdfc.plugin.persistence.ProfilePersistence;

/**
 * Resolves the profile that the configuration screen is editing.
 */
public class PDFCProfileStructureProvider
{
    /**
     * @param settings what is edited
     * @return the profile being edited, or null
     */
    public static ProfilePersistence getConfigurationPersistence( ConfigStructureSettings settings )
    {
        return settings.getProfilePersistence();
    }
}
