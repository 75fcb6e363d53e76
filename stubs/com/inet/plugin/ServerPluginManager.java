// Stand-in for the comparison server's API: the registry of the loaded plug-ins and their extensions.
package com.inet.plugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the extensions that the plug-ins register, by type. The manager created last is the server's one.
 */
public class ServerPluginManager
{
    private static ServerPluginManager instance;

    private final List<String> loadedPlugins;

    private final Map<Class<?>, List<Object>> registrations = new HashMap<>();

    /**
     * Creates the manager of the server.
     * @param loadedPlugins the ids of the loaded plug-ins
     */
    public ServerPluginManager( String... loadedPlugins )
    {
        this.loadedPlugins = Arrays.asList( loadedPlugins );
        instance = this;
    }

    /**
     * @return the manager of the server, or null before one was created
     */
    public static ServerPluginManager getInstance()
    {
        return instance;
    }

    /**
     * Registers an extension.
     * @param type the type it is registered for
     * @param extension the extension
     * @param <T> the type
     */
    public <T> void register( Class<T> type, T extension )
    {
        registrations.computeIfAbsent( type, key -> new ArrayList<>() ).add( extension );
    }

    /**
     * Lists the extensions of a type in the order of their registration.
     * @param type the type
     * @param <T> the type
     * @return the extensions, maybe empty
     */
    public <T> List<T> get( Class<T> type )
    {
        List<T> result = new ArrayList<>();
        for( Object extension : registrations.getOrDefault( type, new ArrayList<>() ) )
        {
            result.add( type.cast( extension ) );
        }
        return result;
    }

    /**
     * @param id the id of a plug-in
     * @return true, if the plug-in is loaded
     */
    public boolean isPluginLoaded( String id )
    {
        return loadedPlugins.contains( id );
    }
}
