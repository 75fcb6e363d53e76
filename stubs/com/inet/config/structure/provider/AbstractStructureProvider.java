// Stand-in for the comparison server's API: the base of configuration structure providers.
package com.inet.config.structure.provider;

import com.inet.config.structure.ConfigStructure;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Handles no key on saving and translates from the LanguageResources bundle in the provider's package.
 */
public abstract class AbstractStructureProvider implements ConfigStructureProvider
{
    /**
     * {@inheritDoc}
     */
    @Override
    public ConfigStructure.SaveState save( String key, String value, ConfigStructureSettings settings )
    {
        return ConfigStructure.SaveState.NOT_HANDLED;
    }

    /**
     * @param settings what is edited
     * @param key the key of the text
     * @return the text of the key from the provider's LanguageResources bundle
     */
    protected String translate( ConfigStructureSettings settings, String key )
    {
        String bundle = getClass().getPackageName() + ".LanguageResources";
        return ResourceBundle.getBundle( bundle, Locale.getDefault(), getClass().getClassLoader() ).getString( key );
    }
}
