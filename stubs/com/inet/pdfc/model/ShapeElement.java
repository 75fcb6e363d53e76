// Stand-in for the comparison server's API: a shape or clip shape on a page.
package com.inet.pdfc.model;

import java.awt.BasicStroke;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * A shape in page coordinates that is filled, stroked, or sets the clip of the following elements.
 */
public class ShapeElement extends DrawableElement
{
    private final boolean isClip;

    private final Point2D location;

    private Shape shape;

    private BasicStroke stroke;

    /**
     * Creates a shape.
     * @param isClip true, if the shape sets the clip
     * @param pageIndex the index of the page
     * @param location a location, kept as given
     * @param shape the shape in page coordinates, or null
     * @param stroke the stroke, or null
     * @param strokePaint the paint of the outline, or null
     * @param fillPaint the paint of the inside, or null
     * @param id the id that gives the drawing order
     */
    public ShapeElement( boolean isClip, int pageIndex, Point2D location, Shape shape, BasicStroke stroke, Paint strokePaint,
                         Paint fillPaint, ElementID id )
    {
        super( ElementType.Shape, null, fillPaint, strokePaint, pageIndex, id );
        this.isClip = isClip;
        this.location = location;
        this.shape = shape;
        this.stroke = stroke;
    }

    /**
     * @return the bounds of the shape, or null for a null shape
     */
    @Override
    public Rectangle2D getBounds()
    {
        return shape != null ? shape.getBounds2D() : null;
    }

    /**
     * @return true, if the shape sets the clip
     */
    public boolean getIsClip()
    {
        return isClip;
    }

    /**
     * @return the shape in page coordinates, or null
     */
    public Shape getShape()
    {
        return shape;
    }

    /**
     * @param shape the new shape in page coordinates
     */
    public void setShape( Shape shape )
    {
        this.shape = shape;
    }

    /**
     * @return the stroke, or null
     */
    public BasicStroke getStroke()
    {
        return stroke;
    }

    /**
     * @param stroke the new stroke, or null
     */
    public void setStroke( BasicStroke stroke )
    {
        this.stroke = stroke;
    }

    /**
     * @param strokePaint the new paint of the outline, or null
     */
    public void setStrokePaint( Paint strokePaint )
    {
        this.strokePaint = strokePaint;
    }

    /**
     * @param fillPaint the new paint of the inside, or null
     */
    public void setFillPaint( Paint fillPaint )
    {
        this.fillPaint = fillPaint;
    }
}
