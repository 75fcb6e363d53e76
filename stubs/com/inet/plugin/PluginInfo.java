// Stand-in for the comparison server's API: the description of a plug-in.
package com.inet.plugin;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Describes a plug-in to the server that loads it.
 */
@Retention( RetentionPolicy.RUNTIME )
public @interface PluginInfo
{
    /**
     * @return the id of the plug-in
     */
    String id();

    /**
     * @return the ids of the plug-ins that must be loaded, separated by semicolons
     */
    String dependencies();

    /**
     * @return the ids of the plug-ins that are used when loaded, separated by semicolons
     */
    String optionalDependencies();

    /**
     * @return the groups of the plug-in, separated by semicolons
     */
    String group();

    /**
     * @return the version of the plug-in
     */
    String version();

    /**
     * @return the resource path of the plug-in's icon
     */
    String icon();
}
