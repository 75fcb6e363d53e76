// Stand-in for the comparison server's API: helpers for texts.
package com.inet.pdfc.generator.model.text;

import com.inet.pdfc.model.TextElement;

import java.awt.geom.Area;
import java.util.ArrayList;
import java.util.List;

/**
 * Works on text elements.
 */
public class TextModuleUtils
{
    /**
     * @param text the text
     * @param clip the visible area in page coordinates
     * @param options not used by this stand-in
     * @return the text with its clip set to its visible part, or an empty list when no part is visible
     */
    public static List<TextElement> clipText( TextElement text, Area clip, Object options )
    {
        Area visible = new Area( text.getBounds() );
        visible.intersect( clip );
        List<TextElement> result = new ArrayList<>();
        if( !visible.isEmpty() )
        {
            text.setClip( visible.getBounds2D() );
            result.add( text );
        }
        return result;
    }
}
