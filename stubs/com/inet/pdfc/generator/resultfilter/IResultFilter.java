// Stand-in for the comparison server's API: a filter of the comparison's result.
package com.inet.pdfc.generator.resultfilter;

import com.inet.pdfc.config.IProfile;
import com.inet.pdfc.generator.model.CompareDiffGroup;

import java.util.List;

/**
 * Filters the differences found by a comparison.
 */
public interface IResultFilter
{
    /**
     * @param profile the profile of the comparison
     * @return this filter
     */
    IResultFilter setResultFilterProfile( IProfile profile );

    /**
     * @param diffGroups the groups of differences
     * @param fast true for a fast comparison
     * @return the groups that are kept
     */
    List<CompareDiffGroup> filterResult( List<CompareDiffGroup> diffGroups, boolean fast );
}
