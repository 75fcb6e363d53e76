// Stand-in for the comparison server's API: a group of differences.
package com.inet.pdfc.generator.model;

import com.inet.pdfc.model.PagedElement;

import java.util.ArrayList;
import java.util.List;

/**
 * Modifications that belong together, with the elements that they remove and add.
 */
public class CompareDiffGroup
{
    /**
     * The kind of a group.
     */
    public enum GroupType
    {
        /** The metadata of the documents differ. */
        MetadataChanged,
        /** The elements were modified. */
        Modified,
        /** The two sides are in sync here. */
        Sync,
        /** The content changed. */
        Changed
    }

    private final GroupType type;

    private final List<Modification> modifications;

    private List<PagedElement> removed;

    private List<PagedElement> added;

    /**
     * Creates a group.
     * @param type the kind of the group
     * @param modifications its modifications
     */
    public CompareDiffGroup( GroupType type, List<Modification> modifications )
    {
        this.type = type;
        this.modifications = modifications;
    }

    /**
     * @return the kind of the group
     */
    public GroupType getType()
    {
        return type;
    }

    /**
     * @return the modifications
     */
    public List<Modification> getModifications()
    {
        return modifications;
    }

    /**
     * @return the affected elements of the first side, computed once until resetCache
     */
    public List<PagedElement> getRemovedElements()
    {
        if( removed == null )
        {
            removed = collect( true );
        }
        return removed;
    }

    /**
     * @return the affected elements of the second side, computed once until resetCache
     */
    public List<PagedElement> getAddedElements()
    {
        if( added == null )
        {
            added = collect( false );
        }
        return added;
    }

    /**
     * Forgets the computed lists of removed and added elements.
     */
    public void resetCache()
    {
        removed = null;
        added = null;
    }

    private List<PagedElement> collect( boolean isFirst )
    {
        List<PagedElement> elements = new ArrayList<>();
        for( Modification modification : modifications )
        {
            elements.addAll( modification.getAffectedElements( isFirst ) );
        }
        return elements;
    }
}
