// Stand-in for the comparison server's API: an image on a page.
package com.inet.pdfc.model;

import com.inet.cache.image.SerializableImage;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

/**
 * An image whose render transform maps the unit square onto the page.
 */
public class ImageElement extends DrawableElement
{
    private final Object cacheKey;

    private final AffineTransform renderTransform;

    private final Shape renderClip;

    private final boolean isType3Glyph;

    /**
     * Creates an image.
     * @param image the image
     * @param cacheKey the key of the image in the image cache, or null
     * @param renderTransform maps the unit square onto the page
     * @param renderClip the clip of the image in page coordinates, or null
     * @param pageIndex the index of the page
     * @param isType3Glyph true, if the image is a glyph of a type 3 font
     * @param id the id that gives the drawing order
     */
    public ImageElement( SerializableImage image, Object cacheKey, AffineTransform renderTransform, Shape renderClip, int pageIndex,
                         boolean isType3Glyph, ElementID id )
    {
        super( ElementType.Image, null, null, null, pageIndex, id );
        this.cacheKey = cacheKey;
        this.renderTransform = renderTransform;
        this.renderClip = renderClip;
        this.isType3Glyph = isType3Glyph;
    }

    /**
     * @return the bounds of the unit square on the page
     */
    @Override
    public Rectangle2D getBounds()
    {
        return renderTransform.createTransformedShape( new Rectangle2D.Double( 0, 0, 1, 1 ) ).getBounds2D();
    }

    /**
     * @return the transform that maps the unit square onto the page
     */
    public AffineTransform getRenderTransform()
    {
        return renderTransform;
    }

    /**
     * @return the clip of the image in page coordinates, or null
     */
    public Shape getRenderClip()
    {
        return renderClip;
    }

    /**
     * @return the key of the image in the image cache, or null
     */
    public Object getCacheKey()
    {
        return cacheKey;
    }

    /**
     * @return true, if the image is a glyph of a type 3 font
     */
    public boolean isType3Glyph()
    {
        return isType3Glyph;
    }
}
