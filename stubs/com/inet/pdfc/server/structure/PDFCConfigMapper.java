// Stand-in for the comparison server's API: maps profile values to configuration values.
package com.inet.pdfc.server.structure;

import com.inet.config.structure.provider.ConfigStructureSettings;
import com.inet.pdfc.config.DefaultProfile;
import com.inet.pdfc.config.PDFCProperty;
import com.inet.pdfc.plugin.persistence.ProfilePersistence;
import com.inet.pdfc.util.EnumParser;

/**
 * Gives the value of a configuration key from a profile.
 */
public class PDFCConfigMapper
{
    /**
     * @param settings what is edited
     * @param persistence the profile, or null for a new default profile
     * @param key the configuration key
     * @return "true", if the FILTERS list of the profile holds the entry of the key, else "false"
     */
    public static String getValue( ConfigStructureSettings settings, ProfilePersistence persistence, PDFCConfigKey key )
    {
        DefaultProfile profile = persistence != null ? persistence.getProfile() : new DefaultProfile();
        return String.valueOf( EnumParser.isInList( key.getFilterName(), profile.getString( PDFCProperty.FILTERS ) ) );
    }
}
