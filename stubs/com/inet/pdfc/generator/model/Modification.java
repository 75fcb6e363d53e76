// Stand-in for the comparison server's API: a difference between the elements of the two sides.
package com.inet.pdfc.generator.model;

import com.inet.pdfc.model.PagedElement;

import java.util.List;

/**
 * The elements of each side that a difference affects.
 */
public class Modification
{
    private final List<PagedElement> first;

    private final List<PagedElement> second;

    /**
     * Creates a modification.
     * @param first the affected elements of the first side
     * @param second the affected elements of the second side
     */
    public Modification( List<PagedElement> first, List<PagedElement> second )
    {
        this.first = first;
        this.second = second;
    }

    /**
     * @param isFirst true for the first side
     * @return the list of that side itself
     */
    public List<PagedElement> getAffectedElements( boolean isFirst )
    {
        return isFirst ? first : second;
    }
}
