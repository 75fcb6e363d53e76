// Stand-in for the comparison server's API: an image of a page.
package com.inet.cache.image;

import java.awt.image.BufferedImage;

/**
 * The pixels of an image.
 */
public class SerializableImage
{
    private final BufferedImage image;

    /**
     * Creates an image.
     * @param image the pixels
     * @param options not used by this stand-in
     */
    public SerializableImage( BufferedImage image, Object options )
    {
        this.image = image;
    }

    /**
     * @return the pixels
     */
    public BufferedImage getImage()
    {
        return image;
    }

    /**
     * @return the width in pixels
     */
    public int getWidth()
    {
        return image.getWidth();
    }

    /**
     * @return the height in pixels
     */
    public int getHeight()
    {
        return image.getHeight();
    }

    /**
     * @param x the left edge in pixels
     * @param y the top edge in pixels
     * @param width the width in pixels
     * @param height the height in pixels
     * @return the pixels of that part
     */
    public BufferedImage getSubimage( int x, int y, int width, int height )
    {
        return image.getSubimage( x, y, width, height );
    }
}
