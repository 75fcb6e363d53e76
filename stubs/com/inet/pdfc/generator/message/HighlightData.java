// Stand-in for the comparison server's API: the highlights that a filter shows on the pages.
package com.inet.pdfc.generator.message;

import java.awt.Color;
import java.awt.Rectangle;
import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * The highlights of each side, by page number.
 */
public interface HighlightData
{
    /**
     * @return the highlights of the first side by page number
     */
    Map<Integer, List<Highlight>> getFirst();

    /**
     * @return the highlights of the second side by page number
     */
    Map<Integer, List<Highlight>> getSecond();

    /**
     * A marked area of a page.
     */
    class Highlight implements Serializable
    {
        /**
         * How a highlight is drawn.
         */
        public enum Appearance
        {
            /** A filled rectangle. */
            FILLED_RECTANGLE
        }

        private final Rectangle bounds;

        private final String name;

        private final Appearance appearance;

        private final Color color;

        /**
         * Creates a highlight.
         * @param x the left edge
         * @param y the top edge
         * @param width the width
         * @param height the height
         * @param name the name shown with it
         * @param appearance how it is drawn
         * @param color its colour
         */
        public Highlight( int x, int y, int width, int height, String name, Appearance appearance, Color color )
        {
            this.bounds = new Rectangle( x, y, width, height );
            this.name = name;
            this.appearance = appearance;
            this.color = color;
        }

        /**
         * @return the marked area
         */
        public Rectangle getBounds()
        {
            return bounds;
        }

        /**
         * @return the name shown with it
         */
        public String getName()
        {
            return name;
        }

        /**
         * @return how it is drawn
         */
        public Appearance getAppearance()
        {
            return appearance;
        }

        /**
         * @return its colour
         */
        public Color getColor()
        {
            return color;
        }
    }
}
