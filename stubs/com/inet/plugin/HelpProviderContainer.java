// Stand-in for the comparison server's API: the container of the help providers.
package com.inet.plugin;

import com.inet.plugin.help.HelpProviderImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the help providers of the plug-ins.
 */
public class HelpProviderContainer
{
    private final List<HelpProviderImpl> providers = new ArrayList<>();

    /**
     * Adds a help provider.
     * @param provider the provider
     * @param keys the help keys that it serves
     */
    public void add( HelpProviderImpl provider, String[] keys )
    {
        providers.add( provider );
    }

    /**
     * @return the providers added so far
     */
    public List<HelpProviderImpl> getProviders()
    {
        return providers;
    }
}
