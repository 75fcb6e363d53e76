// Stand-in for the comparison server's API: helpers for the location of elements.
package com.inet.pdfc.util;

import com.inet.pdfc.model.DrawableElement;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

/**
 * Computes with the bounds of elements.
 */
public class LocationUtils
{
    /**
     * @param element an element
     * @return a new rectangle of the element's bounds with a width and height that are not negative, or null
     */
    public static Rectangle2D getNormedBounds( DrawableElement element )
    {
        return getNormedBounds( element.getBounds() );
    }

    /**
     * @param bounds a rectangle, or null
     * @return a new rectangle with a width and height that are not negative, or null
     */
    public static Rectangle2D getNormedBounds( Rectangle2D bounds )
    {
        if( bounds == null )
        {
            return null;
        }
        double x = Math.min( bounds.getX(), bounds.getX() + bounds.getWidth() );
        double y = Math.min( bounds.getY(), bounds.getY() + bounds.getHeight() );
        return new Rectangle2D.Double( x, y, Math.abs( bounds.getWidth() ), Math.abs( bounds.getHeight() ) );
    }

    /**
     * @param a a rectangle
     * @param b a rectangle
     * @return true, if the rectangles overlap or touch, so that lines without width count too
     */
    public static boolean intersects( Rectangle2D a, Rectangle2D b )
    {
        return a.getMinX() <= b.getMaxX() && b.getMinX() <= a.getMaxX() && a.getMinY() <= b.getMaxY() && b.getMinY() <= a.getMaxY();
    }

    /**
     * @param element an element
     * @return the integer rectangle that encloses the normed bounds, or null
     */
    public static Rectangle getOutline( DrawableElement element )
    {
        Rectangle2D bounds = getNormedBounds( element );
        return bounds != null ? bounds.getBounds() : null;
    }
}
