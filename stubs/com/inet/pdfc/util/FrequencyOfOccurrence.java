// Stand-in for the comparison server's API: a group of items with near values.
package com.inet.pdfc.util;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of a group and the mean of their values.
 */
public class FrequencyOfOccurrence
{
    private final List<Object> occurrences = new ArrayList<>();

    private double sum;

    /**
     * Adds an item.
     * @param item the item
     * @param value its value
     */
    void add( Object item, double value )
    {
        occurrences.add( item );
        sum += value;
    }

    /**
     * @return the mean of the values
     */
    public double doubleValue()
    {
        return sum / occurrences.size();
    }

    /**
     * @return the items of the group
     */
    public List<Object> getOccurrences()
    {
        return occurrences;
    }
}
