// Stand-in for the comparison server's API: the interface every plug-in implements.
package com.inet.plugin;

/**
 * A plug-in that the server loads and starts.
 */
public interface ServerPlugin
{
    /**
     * Called once after the plug-in was loaded.
     * @param context the plug-in manager of the server
     */
    void init( ServerPluginManager context );

    /**
     * Registers the extensions of the plug-in.
     * @param spm the plug-in manager to register with
     */
    void registerExtension( ServerPluginManager spm );

    /**
     * Registers the help of the plug-in.
     * @param container the container to add the help providers to
     */
    void registerHelp( HelpProviderContainer container );

    /**
     * Called when the server restarts.
     */
    void restart();

    /**
     * Called when the server resets.
     */
    void reset();
}
