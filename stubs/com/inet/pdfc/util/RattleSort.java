// Stand-in for the comparison server's API: sorts values into groups of near values.
package com.inet.pdfc.util;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.ToDoubleFunction;

/**
 * Sorts items by a value and groups the items whose values lie near each other.
 */
public class RattleSort
{
    private final ToDoubleFunction<Object> valueOf;

    /**
     * Creates a sorter.
     * @param valueOf gives the value of an item
     */
    public RattleSort( ToDoubleFunction<Object> valueOf )
    {
        this.valueOf = valueOf;
    }

    /**
     * An item joins the current group while its value lies within maxDistance of the group's first value.
     * @param items the items
     * @param maxDistance the largest distance to the first value of a group
     * @return the groups in ascending order
     */
    public List<FrequencyOfOccurrence> sort( List<?> items, double maxDistance )
    {
        List<Object> sorted = new ArrayList<>( items );
        sorted.sort( Comparator.comparingDouble( valueOf ) );
        List<FrequencyOfOccurrence> groups = new ArrayList<>();
        FrequencyOfOccurrence group = null;
        double first = 0;
        for( Object item : sorted )
        {
            double value = valueOf.applyAsDouble( item );
            if( group == null || value - first > maxDistance )
            {
                group = new FrequencyOfOccurrence();
                groups.add( group );
                first = value;
            }
            group.add( item, value );
        }
        return groups;
    }
}
