// Stand-in for the comparison server's API: an element that holds other elements.
package com.inet.pdfc.generator.continuous.structure;

import com.inet.pdfc.model.DrawableElement;
import com.inet.pdfc.model.ElementID;
import com.inet.pdfc.model.ElementType;

import java.awt.geom.Rectangle2D;
import java.util.List;

/**
 * A structure, such as a block, with its children in drawing order.
 */
public class StructureElement extends DrawableElement
{
    private final List<DrawableElement> children;

    /**
     * Creates a structure.
     * @param type the structural type
     * @param bounds the bounds in page coordinates
     * @param children the children, kept as the very list given
     * @param pageIndex the index of the page
     * @param id the id that gives the drawing order
     */
    public StructureElement( ElementType type, Rectangle2D bounds, List<DrawableElement> children, int pageIndex, ElementID id )
    {
        super( type, bounds, null, null, pageIndex, id );
        this.children = children;
    }

    /**
     * @return the list of the children itself
     */
    public List<DrawableElement> getChildren()
    {
        return children;
    }

    /**
     * Appends the descendants that are no structures, depth first.
     * @param target the list to append to
     */
    public void serialize( List<DrawableElement> target )
    {
        for( DrawableElement child : children )
        {
            if( child.getType().isStructuralType() )
            {
                ( (StructureElement)child ).serialize( target );
            }
            else
            {
                target.add( child );
            }
        }
    }
}
