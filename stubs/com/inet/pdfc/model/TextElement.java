// Stand-in for the comparison server's API: a text on a page.
package com.inet.pdfc.model;

import java.awt.Paint;
import java.awt.geom.Rectangle2D;

/**
 * A text with the clip that it is drawn in.
 */
public class TextElement extends DrawableElement
{
    private final String text;

    private Rectangle2D clip;

    /**
     * Creates a text.
     * @param text the text
     * @param bounds the bounds in page coordinates
     * @param fillPaint the paint of the inside, or null
     * @param strokePaint the paint of the outline, or null
     * @param pageIndex the index of the page
     * @param id the id that gives the drawing order
     */
    public TextElement( String text, Rectangle2D bounds, Paint fillPaint, Paint strokePaint, int pageIndex, ElementID id )
    {
        super( ElementType.Text, bounds, fillPaint, strokePaint, pageIndex, id );
        this.text = text;
    }

    /**
     * @return the text
     */
    public String getText()
    {
        return text;
    }

    /**
     * @param clip the clip in page coordinates, or null
     */
    public void setClip( Rectangle2D clip )
    {
        this.clip = clip;
    }

    /**
     * @return the clip in page coordinates, or null
     */
    public Rectangle2D getClip()
    {
        return clip;
    }
}
