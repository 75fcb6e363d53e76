/*
 * Tests the result filter, created through the factory that the plug-in registers with a plain
 * DefaultProfile. filterResult removes tiny lines and curves from the removed elements of Changed
 * groups, changing the lists in place, and drops groups left with no removed elements. Other
 * element types and Sync groups stay as they are. A null input returns null, and an empty list
 * comes back as the same instance.
 */
package com.inet.pdfc.filter.invisibleelements;

import com.inet.pdfc.config.DefaultProfile;
import com.inet.pdfc.generator.model.CompareDiffGroup;
import com.inet.pdfc.generator.model.Modification;
import com.inet.pdfc.generator.resultfilter.IResultFilter;
import com.inet.pdfc.generator.resultfilter.IResultFilterFactory;
import com.inet.pdfc.model.DrawableElement;
import com.inet.pdfc.model.ElementID;
import com.inet.pdfc.model.ElementType;
import com.inet.pdfc.model.PagedElement;
import com.inet.plugin.ServerPluginManager;
import org.junit.jupiter.api.Test;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.inet.pdfc.filter.invisibleelements.TestPages.fill;
import static com.inet.pdfc.filter.invisibleelements.TestPages.rect;
import static com.inet.pdfc.filter.invisibleelements.TestPages.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

/**
 * The result filter, through the factory that the plug-in registers.
 */
class ResultFilterTest
{
    @Test
    void removesTinyLinesAndDropsEmptiedGroups()
    {
        PagedElement text = text( "Changed", 10, 10, 50, 10, 2 );
        CompareDiffGroup mixed = group( CompareDiffGroup.GroupType.Changed, line( 0.5, 0 ), text );
        CompareDiffGroup tiny = group( CompareDiffGroup.GroupType.Changed, line( 0.5, 0 ) );
        assertEquals( 2, mixed.getRemovedElements().size() );
        // The mixed group loses its tiny line and is kept; the tiny group ends up empty and is
        // left out of the result.
        assertEquals( List.of( mixed ), resultFilter().filterResult( new ArrayList<>( List.of( mixed, tiny ) ), false ) );
        assertEquals( List.of( text ), mixed.getRemovedElements() );
    }

    @Test
    void negligibleOnlyForTinyLinesAndCurvesInChangedGroups()
    {
        IResultFilter filter = resultFilter();
        DrawableElement curve = new DrawableElement( ElementType.Curve, rect( 0, 0, 0.5, 0.5 ), null, Color.BLACK, 0, new ElementID( 1 ) );
        PagedElement tinyText = text( "x", 10, 10, 0.5, 0.5, 2 );
        PagedElement tinyShape = fill( rect( 20, 20, 0.5, 0.5 ), Color.BLACK, 3 );
        PagedElement longerLine = line( 0.91, 0 );
        // The 0.5 x 0.5 curve is removed. The tiny text and the tiny shape stay because of their
        // type, and the 0.91 line stays because of its length.
        CompareDiffGroup changed = group( CompareDiffGroup.GroupType.Changed, curve, tinyText, tinyShape, longerLine );
        DrawableElement syncLine = line( 0.5, 0 );
        CompareDiffGroup sync = group( CompareDiffGroup.GroupType.Sync, syncLine );
        // The Sync group keeps its 0.5 line, because only Changed groups are trimmed.
        assertEquals( List.of( changed, sync ), filter.filterResult( List.of( changed, sync ), false ) );
        assertEquals( List.of( tinyText, tinyShape, longerLine ), changed.getRemovedElements() );
        assertEquals( List.of( syncLine ), sync.getRemovedElements() );

        assertNull( filter.filterResult( null, false ) );
        List<CompareDiffGroup> empty = new ArrayList<>();
        assertSame( empty, filter.filterResult( empty, false ) );
    }

    private static IResultFilter resultFilter()
    {
        // "pdfc" alone is enough here; the result filter factory does not depend on "pdfcserver".
        ServerPluginManager spm = new ServerPluginManager( "pdfc" );
        new InvisibleElementsPlugin().registerExtension( spm );
        return spm.get( IResultFilterFactory.class ).get( 0 ).createFilter( new DefaultProfile() );
    }

    private static DrawableElement line( double width, double height )
    {
        // Every line sits at 100,100 and shares id 1; only its size varies from test to test.
        return new DrawableElement( ElementType.Line, rect( 100, 100, width, height ), null, Color.BLACK, 0, new ElementID( 1 ) );
    }

    private static CompareDiffGroup group( CompareDiffGroup.GroupType type, PagedElement... removed )
    {
        Modification modification = new Modification( new ArrayList<>( Arrays.asList( removed ) ), new ArrayList<>() );
        // An immutable list of modifications is enough; only the removed list inside each
        // modification has to be mutable.
        return new CompareDiffGroup( type, List.of( modification ) );
    }
}
