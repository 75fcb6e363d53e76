// Stand-in for the comparison server's API: finds the elements of a list in an area.
package com.inet.pdfc.util;

import com.inet.pdfc.model.DrawableElement;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Looks up the elements of a list by their location.
 */
public class ElementCluster
{
    private final List<DrawableElement> elements;

    /**
     * Creates a cluster.
     * @param elements the elements; structures are not opened
     * @param flag not used by this stand-in
     */
    public ElementCluster( List<DrawableElement> elements, boolean flag )
    {
        this.elements = elements;
    }

    /**
     * @param area an area in page coordinates
     * @param flag not used by this stand-in
     * @return the elements whose normed bounds touch the area, in list order
     */
    public List<DrawableElement> getElementsInArea( Rectangle2D area, boolean flag )
    {
        List<DrawableElement> result = new ArrayList<>();
        for( DrawableElement element : elements )
        {
            Rectangle2D bounds = LocationUtils.getNormedBounds( element );
            if( bounds != null && LocationUtils.intersects( bounds, area ) )
            {
                result.add( element );
            }
        }
        return result;
    }
}
