// Stand-in for the comparison server's API: a property of the configuration screen.
package com.inet.config.structure.model;

/**
 * A setting shown on the configuration screen.
 */
public class ConfigProperty
{
    private final int position;

    private final String key;

    private final String label;

    private final String tooltip;

    private final String value;

    private int level;

    /**
     * Creates a property.
     * @param position the position in its group
     * @param key the key
     * @param type the type of the value
     * @param label the label
     * @param defaultValue the default value, or null
     * @param tooltip the tooltip
     * @param value the current value
     */
    public ConfigProperty( int position, String key, String type, String label, String defaultValue, String tooltip, String value )
    {
        this.position = position;
        this.key = key;
        this.label = label;
        this.tooltip = tooltip;
        this.value = value;
    }

    /**
     * @param level the level of the property; higher levels are shown as advanced
     */
    public void setLevel( int level )
    {
        this.level = level;
    }

    /**
     * @return the position in its group
     */
    public int getPosition()
    {
        return position;
    }

    /**
     * @return the key
     */
    public String getKey()
    {
        return key;
    }

    /**
     * @return the label
     */
    public String getLabel()
    {
        return label;
    }

    /**
     * @return the tooltip
     */
    public String getTooltip()
    {
        return tooltip;
    }

    /**
     * @return the current value
     */
    public String getValue()
    {
        return value;
    }

    /**
     * @return the level of the property
     */
    public int getLevel()
    {
        return level;
    }
}
