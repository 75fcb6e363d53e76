// Stand-in for the comparison server's API: what the configuration screen is editing.
package com.inet.config.structure.provider;

import com.inet.pdfc.plugin.persistence.ProfilePersistence;

/**
 * Holds the profile being edited, or none.
 */
public class ConfigStructureSettings
{
    private final ProfilePersistence persistence;

    /**
     * Creates the settings.
     * @param persistence the profile being edited, or null
     */
    public ConfigStructureSettings( ProfilePersistence persistence )
    {
        this.persistence = persistence;
    }

    /**
     * @return the profile being edited, or null
     */
    public ProfilePersistence getProfilePersistence()
    {
        return persistence;
    }
}
