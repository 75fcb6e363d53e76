// Stand-in for the comparison server's API: a filter of the elements of a page.
package com.inet.pdfc.generator.filter;

import com.inet.pdfc.config.IProfile;
import com.inet.pdfc.generator.message.HighlightData;
import com.inet.pdfc.generator.model.CompareDiffGroup;
import com.inet.pdfc.model.DrawableElement;

import java.awt.Dimension;
import java.util.List;

/**
 * Sorts or filters the elements of each page before they are compared.
 */
public interface ISortFilter
{
    /**
     * @param profile the profile of the comparison
     * @return this filter
     */
    ISortFilter setProfile( IProfile profile );

    /**
     * Called for each page and side before sortOrFilterPage.
     * @param pageNr the page number
     * @param screenSize the size of the page
     * @param drawable the elements of the page
     * @param isFirst true for the first side
     */
    void analyze( int pageNr, Dimension screenSize, List<DrawableElement> drawable, boolean isFirst );

    /**
     * @param pageNr the page number
     * @param pageElements the elements of the page
     * @param isFirst true for the first side
     * @param diffs the differences found so far
     * @return the elements to compare
     */
    List<DrawableElement> sortOrFilterPage( int pageNr, List<DrawableElement> pageElements, boolean isFirst, List<CompareDiffGroup> diffs );

    /**
     * @return the highlights that the filter recorded
     */
    HighlightData getHighlightProvider();
}
