// Stand-in for the comparison server's API: a key of the server's configuration.
package com.inet.config;

/**
 * A key of the configuration with its default value.
 */
public class ConfigKey
{
    private final String key;

    /**
     * Creates a key.
     * @param key the key
     * @param defaultValue the default value
     * @param type the type of the value
     */
    public ConfigKey( String key, String defaultValue, Class<?> type )
    {
        this.key = key;
    }

    /**
     * @return the key
     */
    public String getKey()
    {
        return key;
    }
}
