// Stand-in for the comparison server's API: a provider of help pages.
package com.inet.plugin.help;

import com.inet.permissions.Permission;

/**
 * Provides the help pages of a plug-in.
 */
public class HelpProviderImpl
{
    private final String name;

    /**
     * Creates a help provider.
     * @param name the name of the help part
     * @param position the position of the part in the help
     * @param permission the permission needed to see it, or null
     */
    public HelpProviderImpl( String name, int position, Permission permission )
    {
        this.name = name;
    }

    /**
     * @return the name of the help part
     */
    public String getName()
    {
        return name;
    }
}
