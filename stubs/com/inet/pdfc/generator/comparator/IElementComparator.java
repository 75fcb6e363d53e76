// Stand-in for the comparison server's API: compares two page elements.
package com.inet.pdfc.generator.comparator;

import com.inet.pdfc.model.DrawableElement;

/**
 * Decides whether two elements are equal.
 */
public interface IElementComparator
{
    /**
     * @param first an element
     * @param second an element
     * @return true, if both elements are equal
     */
    boolean isEqual( DrawableElement first, DrawableElement second );
}
