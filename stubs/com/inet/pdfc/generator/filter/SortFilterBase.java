// Stand-in for the comparison server's API: the base of sort filters.
package com.inet.pdfc.generator.filter;

import java.io.Serializable;

/**
 * A sort filter with a name.
 */
public abstract class SortFilterBase implements ISortFilter, Serializable
{
    private final String name;

    /**
     * Creates a filter.
     * @param name the name of the filter
     */
    public SortFilterBase( String name )
    {
        this.name = name;
    }

    /**
     * @return the name of the filter
     */
    public String getName()
    {
        return name;
    }
}
