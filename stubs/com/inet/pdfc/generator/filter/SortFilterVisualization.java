// Stand-in for the comparison server's API: how the highlights of a sort filter are shown.
package com.inet.pdfc.generator.filter;

import java.awt.Color;

/**
 * The colour in which the highlights of a sort filter are shown.
 */
public class SortFilterVisualization
{
    private final String name;

    private final Color color;

    /**
     * Creates a visualization.
     * @param name the name of the filter
     * @param color the colour of its highlights
     * @param pluginClass the class of the plug-in that registers it
     */
    public SortFilterVisualization( String name, Color color, Class<?> pluginClass )
    {
        this.name = name;
        this.color = color;
    }

    /**
     * @return the name of the filter
     */
    public String getName()
    {
        return name;
    }

    /**
     * @return the colour of its highlights
     */
    public Color getColor()
    {
        return color;
    }
}
