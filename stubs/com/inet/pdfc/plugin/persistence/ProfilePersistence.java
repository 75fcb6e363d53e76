// Stand-in for the comparison server's API: a stored comparison profile.
package com.inet.pdfc.plugin.persistence;

import com.inet.pdfc.config.DefaultProfile;

/**
 * A profile with the name that it is stored under.
 */
public class ProfilePersistence
{
    private final String name;

    private final DefaultProfile profile;

    /**
     * Creates a stored profile.
     * @param name the name that it is stored under
     * @param profile the profile
     */
    public ProfilePersistence( String name, DefaultProfile profile )
    {
        this.name = name;
        this.profile = profile;
    }

    /**
     * @return the name that it is stored under
     */
    public String getName()
    {
        return name;
    }

    /**
     * @return the profile
     */
    public DefaultProfile getProfile()
    {
        return profile;
    }
}
