// Stand-in for the comparison server's API: the id of a page element, in drawing order.
package com.inet.pdfc.model;

import java.io.Serializable;
import java.util.Arrays;

/**
 * A path of numbers that orders the elements of a page: lower ids are drawn first.
 */
public class ElementID implements Comparable<ElementID>, Serializable
{
    /** The id of helper elements that are never drawn. */
    public static final ElementID DUMMY = new ElementID( -1 );

    private final int[] path;

    /**
     * Creates an id.
     * @param path the numbers of the path, from the page down to the element
     */
    public ElementID( int... path )
    {
        this.path = path.clone();
    }

    /**
     * @return the id of the first child, sorting right after this id and before the next sibling
     */
    public ElementID getDescendant()
    {
        int[] child = Arrays.copyOf( path, path.length + 1 );
        return new ElementID( child );
    }

    /**
     * @return the id of the next sibling
     */
    public ElementID getNext()
    {
        int[] next = path.clone();
        next[next.length - 1]++;
        return new ElementID( next );
    }

    /**
     * Compares number by number; a prefix sorts first.
     * @param other the other id
     * @return the order of the two ids
     */
    @Override
    public int compareTo( ElementID other )
    {
        return Arrays.compare( path, other.path );
    }

    /**
     * @return the numbers separated by dots
     */
    @Override
    public String toString()
    {
        StringBuilder text = new StringBuilder();
        for( int number : path )
        {
            text.append( text.length() > 0 ? "." : "" ).append( number );
        }
        return text.toString();
    }
}
