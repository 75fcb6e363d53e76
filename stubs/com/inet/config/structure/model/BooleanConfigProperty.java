// Stand-in for the comparison server's API: a boolean property of the configuration screen.
package com.inet.config.structure.model;

/**
 * A setting that is on or off.
 */
public class BooleanConfigProperty extends ConfigProperty
{
    /**
     * Creates a property.
     * @param position the position in its group
     * @param key the key
     * @param type the type of the value
     * @param label the label
     * @param defaultValue the default value, or null
     * @param tooltip the tooltip
     * @param value the current value, "true" or "false"
     */
    public BooleanConfigProperty( int position, String key, String type, String label, String defaultValue, String tooltip, String value )
    {
        super( position, key, type, label, defaultValue, tooltip, value );
    }
}
