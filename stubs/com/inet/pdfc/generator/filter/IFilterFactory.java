// Stand-in for the comparison server's API: a factory of filters.
package com.inet.pdfc.generator.filter;

/**
 * Creates the filters of one name.
 */
public interface IFilterFactory
{
    /**
     * The flags of a filter factory.
     */
    enum FLAG
    {
        /** The filter is on by default. */
        isDefault
    }

    /**
     * @return the name of the filter, as the profile's FILTERS list names it
     */
    String getName();
}
