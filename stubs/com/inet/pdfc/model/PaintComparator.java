// Stand-in for the comparison server's API: compares paints.
package com.inet.pdfc.model;

import java.awt.Color;
import java.awt.Paint;

/**
 * Compares two paints, colours within a tolerance per channel.
 */
public class PaintComparator
{
    private final int tolerance;

    /**
     * Creates a comparator.
     * @param tolerance how much each channel, alpha too, may differ
     */
    public PaintComparator( int tolerance )
    {
        this.tolerance = tolerance;
    }

    /**
     * @param first a paint, or null
     * @param second a paint, or null
     * @return true, if both are null or both are equal within the tolerance
     */
    public boolean isEqual( Paint first, Paint second )
    {
        if( first == null || second == null )
        {
            return first == second;
        }
        if( first instanceof Color && second instanceof Color )
        {
            Color a = (Color)first;
            Color b = (Color)second;
            return Math.abs( a.getRed() - b.getRed() ) <= tolerance && Math.abs( a.getGreen() - b.getGreen() ) <= tolerance
                   && Math.abs( a.getBlue() - b.getBlue() ) <= tolerance && Math.abs( a.getAlpha() - b.getAlpha() ) <= tolerance;
        }
        return first.equals( second );
    }
}
