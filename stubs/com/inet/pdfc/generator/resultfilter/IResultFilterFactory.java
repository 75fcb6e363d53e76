// Stand-in for the comparison server's API: a factory of result filters.
package com.inet.pdfc.generator.resultfilter;

import com.inet.pdfc.config.IProfile;
import com.inet.pdfc.generator.filter.IFilterFactory;

/**
 * Creates the result filter for a comparison.
 */
public interface IResultFilterFactory extends IFilterFactory
{
    /**
     * @param profile the profile of the comparison
     * @return a new filter set up for the profile
     */
    IResultFilter createFilter( IProfile profile );
}
