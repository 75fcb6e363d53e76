// Stand-in for the comparison server's API: a factory of sort filters.
package com.inet.pdfc.generator.filter;

import com.inet.pdfc.config.IProfile;

/**
 * Creates the sort filter for a comparison.
 */
public interface ISortFilterFactory extends IFilterFactory
{
    /**
     * @param profile the profile of the comparison
     * @return a new filter set up for the profile
     */
    ISortFilter createFilter( IProfile profile );
}
