// Stand-in for the comparison server's API: an element on a page.
package com.inet.pdfc.model;

import java.awt.geom.Rectangle2D;

/**
 * An element that lies on a page.
 */
public interface PagedElement
{
    /**
     * @return the type of the element
     */
    ElementType getType();

    /**
     * @return the bounds in page coordinates, or null
     */
    Rectangle2D getBounds();

    /**
     * @return the index of the page
     */
    int getPageIndex();
}
