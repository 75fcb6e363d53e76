// Stand-in for the comparison server's API: a value for each of the two compared sides.
package com.inet.pdfc.util;

import java.io.Serializable;

/**
 * Holds one value for the first and one for the second side.
 * @param <T> the type of the values
 */
public class Pair<T> implements Serializable
{
    private T first;

    private T second;

    /**
     * @param isFirst true for the first side
     * @return the value of that side, or null
     */
    public T get( boolean isFirst )
    {
        return isFirst ? first : second;
    }

    /**
     * @param isFirst true for the first side
     * @param value the new value of that side
     */
    public void set( boolean isFirst, T value )
    {
        if( isFirst )
        {
            first = value;
        }
        else
        {
            second = value;
        }
    }
}
