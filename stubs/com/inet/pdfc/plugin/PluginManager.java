// Stand-in for the comparison server's API: access to the server's single instances.
package com.inet.pdfc.plugin;

import com.inet.plugin.ServerPluginManager;

import java.util.List;

/**
 * Finds the instances registered with the server's plug-in manager.
 */
public class PluginManager
{
    /**
     * @param type the type
     * @param <T> the type
     * @return the instance of the type registered with the server, or null when none is
     */
    public static <T> T getSingleInstance( Class<T> type )
    {
        List<T> instances = ServerPluginManager.getInstance().get( type );
        return instances.isEmpty() ? null : instances.get( 0 );
    }
}
