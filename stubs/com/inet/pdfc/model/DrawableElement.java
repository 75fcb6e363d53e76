// Stand-in for the comparison server's API: an element that is drawn on a page.
package com.inet.pdfc.model;

import java.awt.Paint;
import java.awt.geom.Rectangle2D;

/**
 * An element with its paints that is drawn on a page.
 */
public class DrawableElement implements PagedElement
{
    private final ElementType type;

    private final Rectangle2D bounds;

    /** The paint of the inside, or null. */
    protected Paint fillPaint;

    /** The paint of the outline, or null. */
    protected Paint strokePaint;

    private final int pageIndex;

    private final ElementID id;

    /**
     * Creates an element.
     * @param type the type
     * @param bounds the bounds in page coordinates, or null
     * @param fillPaint the paint of the inside, or null
     * @param strokePaint the paint of the outline, or null
     * @param pageIndex the index of the page
     * @param id the id that gives the drawing order
     */
    public DrawableElement( ElementType type, Rectangle2D bounds, Paint fillPaint, Paint strokePaint, int pageIndex, ElementID id )
    {
        this.type = type;
        this.bounds = bounds;
        this.fillPaint = fillPaint;
        this.strokePaint = strokePaint;
        this.pageIndex = pageIndex;
        this.id = id;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ElementType getType()
    {
        return type;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Rectangle2D getBounds()
    {
        return bounds;
    }

    /**
     * @return the paint of the inside, or null
     */
    public Paint getFillPaint()
    {
        return fillPaint;
    }

    /**
     * @return the paint of the outline, or null
     */
    public Paint getStrokePaint()
    {
        return strokePaint;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getPageIndex()
    {
        return pageIndex;
    }

    /**
     * @return the id that gives the drawing order
     */
    public ElementID getElementID()
    {
        return id;
    }
}
