// Stand-in for the comparison server's API: compares two page elements.
package com.inet.pdfc.model;

import com.inet.pdfc.generator.comparator.IElementComparator;

import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;

/**
 * Compares the type, bounds, paints, text and outline of two elements within tolerances.
 */
public class ElementComparator implements IElementComparator, Serializable
{
    /** A comparator with the tolerances of the strict profile: 1 for text location and line position, 0 for colour, case-sensitive. */
    public static final ElementComparator NOLOG_COMPARATOR = new ElementComparator( 1, 1, 0, true );

    private final double textLocationTolerance;

    private final double locationTolerance;

    private final int colorTolerance;

    private final boolean caseSensitive;

    /**
     * Creates a comparator.
     * @param textLocationTolerance how much the bounds of texts may differ
     * @param locationTolerance how much the bounds of other elements may differ
     * @param colorTolerance how much each colour channel may differ
     * @param caseSensitive true, if texts must have the same case
     */
    public ElementComparator( double textLocationTolerance, double locationTolerance, int colorTolerance, boolean caseSensitive )
    {
        this.textLocationTolerance = textLocationTolerance;
        this.locationTolerance = locationTolerance;
        this.colorTolerance = colorTolerance;
        this.caseSensitive = caseSensitive;
    }

    /**
     * @param first an element
     * @param second an element
     * @return true, if both elements look the same
     */
    public boolean isSame( DrawableElement first, DrawableElement second )
    {
        if( first == null || second == null || first.getType() != second.getType() )
        {
            return first == second;
        }
        double tolerance = first.getType() == ElementType.Text ? textLocationTolerance : locationTolerance;
        PaintComparator paints = new PaintComparator( colorTolerance );
        if( !isNear( first.getBounds(), second.getBounds(), tolerance ) || !paints.isEqual( first.getFillPaint(), second.getFillPaint() )
            || !paints.isEqual( first.getStrokePaint(), second.getStrokePaint() ) )
        {
            return false;
        }
        if( first instanceof TextElement && second instanceof TextElement )
        {
            String a = ( (TextElement)first ).getText();
            String b = ( (TextElement)second ).getText();
            return caseSensitive ? a.equals( b ) : a.equalsIgnoreCase( b );
        }
        if( first instanceof ShapeElement && second instanceof ShapeElement )
        {
            ShapeElement a = (ShapeElement)first;
            ShapeElement b = (ShapeElement)second;
            if( a.getShape() == null || b.getShape() == null )
            {
                return a.getShape() == b.getShape();
            }
            return new Area( a.getShape() ).equals( new Area( b.getShape() ) );
        }
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isEqual( DrawableElement first, DrawableElement second )
    {
        return isSame( first, second );
    }

    private static boolean isNear( Rectangle2D a, Rectangle2D b, double tolerance )
    {
        if( a == null || b == null )
        {
            return a == b;
        }
        return Math.abs( a.getX() - b.getX() ) <= tolerance && Math.abs( a.getY() - b.getY() ) <= tolerance
               && Math.abs( a.getWidth() - b.getWidth() ) <= tolerance && Math.abs( a.getHeight() - b.getHeight() ) <= tolerance;
    }
}
