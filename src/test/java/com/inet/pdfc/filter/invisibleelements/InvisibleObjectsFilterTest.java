/*
 * Tests the sort filter's default path, created by TestPages.sortFilter( false ) and run through
 * TestPages.filterPage on a 600 x 800 page. The filter keeps visible elements and drops white
 * fills over nothing, off-page or tiny elements, and repeated texts. Each dropped element gets a
 * FILLED_RECTANGLE highlight in the OUTLINE color, stored per side and per page. Clip shapes are
 * consumed and set the clip of the elements that follow them, and a block keeps only its visible
 * children. The filter also keeps working after Java serialization.
 */
package com.inet.pdfc.filter.invisibleelements;

import com.inet.pdfc.generator.continuous.structure.StructureElement;
import com.inet.pdfc.generator.filter.ISortFilter;
import com.inet.pdfc.generator.message.HighlightData;
import com.inet.pdfc.model.DrawableElement;
import com.inet.pdfc.model.ElementID;
import com.inet.pdfc.model.ElementType;
import com.inet.pdfc.model.ImageElement;
import com.inet.pdfc.model.ShapeElement;
import com.inet.pdfc.model.TextElement;
import org.junit.jupiter.api.Test;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static com.inet.pdfc.filter.invisibleelements.TestPages.clip;
import static com.inet.pdfc.filter.invisibleelements.TestPages.fill;
import static com.inet.pdfc.filter.invisibleelements.TestPages.filterPage;
import static com.inet.pdfc.filter.invisibleelements.TestPages.rect;
import static com.inet.pdfc.filter.invisibleelements.TestPages.sortFilter;
import static com.inet.pdfc.filter.invisibleelements.TestPages.text;
import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The sort filter's default path, through the factory that the plug-in registers.
 */
class InvisibleObjectsFilterTest
{
    @Test
    void keepsVisibleElementsAndHighlightsTheOthers()
    {
        ISortFilter filter = sortFilter( false );
        TextElement text = text( "Visible", 10, 20, 50, 10, 1 );
        // The white fill has nothing under it, x = 700 lies past the page width of 600, and the
        // 0.5 x 0.5 fill is too small, so only the text stays.
        List<DrawableElement> kept = filterPage( filter, true, text, fill( rect( 100, 100, 50, 30 ), Color.WHITE, 2 ),
                                                 fill( rect( 700, 100, 50, 50 ), Color.BLACK, 3 ),
                                                 fill( rect( 200.2, 200.2, 0.5, 0.5 ), Color.BLACK, 4 ) );
        assertEquals( List.of( text ), kept );
        List<HighlightData.Highlight> highlights = filter.getHighlightProvider().getFirst().get( 0 );
        // Each highlight is the element's bounds grown by 1 on every side and rounded outward. For
        // example, 200.2..200.7 becomes 199.2..201.7, which rounds to 199..202, giving
        // 199,199,3,3.
        assertEquals( Arrays.asList( new Rectangle( 99, 99, 52, 32 ), new Rectangle( 699, 99, 52, 52 ), new Rectangle( 199, 199, 3, 3 ) ),
                      highlights.stream().map( HighlightData.Highlight::getBounds ).toList() );
        for( HighlightData.Highlight highlight : highlights )
        {
            assertEquals( HighlightData.Highlight.Appearance.FILLED_RECTANGLE, highlight.getAppearance() );
            assertEquals( InvisibleObjectsFilter.OUTLINE, highlight.getColor() );
        }
    }

    @Test
    void clipShapeIsConsumedAndClipsLaterElements()
    {
        ISortFilter filter = sortFilter( false );
        TextElement text = text( "Inside", 10, 10, 50, 10, 2 );
        // The clip itself is not returned, and the text that follows it gets the clip's bounds.
        // The fill at 200,200 lies outside the clip and is highlighted.
        List<DrawableElement> kept = filterPage( filter, true, clip( rect( 0, 0, 100, 100 ), 1 ), text,
                                                 fill( rect( 200, 200, 50, 50 ), Color.BLACK, 3 ) );
        assertEquals( List.of( text ), kept );
        assertEquals( rect( 0, 0, 100, 100 ), text.getClip() );
        assertEquals( List.of( new Rectangle( 199, 199, 52, 52 ) ),
                      filter.getHighlightProvider().getFirst().get( 0 ).stream().map( HighlightData.Highlight::getBounds ).toList() );
    }

    @Test
    void dropsSecondEqualTextButKeepsEqualImages()
    {
        ISortFilter filter = sortFilter( false );
        TextElement first = text( "Twice", 10, 10, 50, 10, 1 );
        ImageElement image = image( 3 );
        ImageElement sameImage = image( 4 );
        TextElement shifted = text( "Shifted", 10.2, 50, 5, 10, 5 );
        // The second "Twice" is an exact copy and is dropped. The images are kept even though they
        // are equal. The second "Shifted" is only 0.4 further right and still counts as a repeat,
        // so it is dropped.
        List<DrawableElement> kept = filterPage( filter, true, first, text( "Twice", 10, 10, 50, 10, 2 ), image, sameImage, shifted,
                                                 text( "Shifted", 10.6, 50, 5, 10, 6 ) );
        assertEquals( List.of( first, image, sameImage, shifted ), kept );
        // The second highlight, 9,49,8,12, comes from 10.6..15.6 grown to 9.6..16.6 and rounded
        // outward.
        assertEquals( Arrays.asList( new Rectangle( 9, 9, 52, 12 ), new Rectangle( 9, 49, 8, 12 ) ),
                      filter.getHighlightProvider().getFirst().get( 0 ).stream().map( HighlightData.Highlight::getBounds ).toList() );
    }

    @Test
    void blockKeepsOnlyItsVisibleChildren()
    {
        ISortFilter filter = sortFilter( false );
        TextElement text = text( "Child", 10, 10, 50, 10, 2 );
        StructureElement block = block( 1, text, fill( rect( 100, 100, 20, 20 ), Color.WHITE, 3 ) );
        StructureElement emptyBlock = block( 4, fill( rect( 300, 300, 20, 20 ), Color.WHITE, 5 ) );
        // The block keeps only its text; the other block's only child is an invisible white fill,
        // so that whole block is dropped.
        List<DrawableElement> kept = filterPage( filter, true, block, emptyBlock );
        assertEquals( 1, kept.size() );
        assertEquals( List.of( text ), ( (StructureElement)kept.get( 0 ) ).getChildren() );
    }

    @Test
    void visibilityRulesOfTheElementTypes()
    {
        ISortFilter filter = sortFilter( false );
        DrawableElement annotation = new DrawableElement( ElementType.Annotation, rect( 700, 10, 20, 20 ), null, null, 0, new ElementID( 1 ) );
        AffineTransform flat = new AffineTransform( 100, 0, 0, 0, 10, 10 );
        ImageElement noArea = new ImageElement( null, null, flat, null, 0, false, new ElementID( 2 ) );
        ShapeElement stroked = new ShapeElement( false, 0, null, rect( 10, 10, 50, 50 ), new BasicStroke( 1 ), Color.BLACK, Color.WHITE,
                                                 new ElementID( 3 ) );
        // The annotation is kept although it lies past the page edge. The image with a zero y
        // scale has no area and is dropped. The shape is kept because it has a black stroke,
        // despite its white fill.
        assertEquals( List.of( annotation, stroked ), filterPage( filter, true, annotation, noArea, stroked ) );
    }

    @Test
    void sidesKeepTheirOwnHighlights()
    {
        ISortFilter filter = sortFilter( false );
        filterPage( filter, true, fill( rect( 700, 10, 10, 10 ), Color.BLACK, 1 ) );
        // The second side has its own map: its two off-page fills (x 700, and y 900 past the
        // height of 800) do not add to the first side's single highlight.
        filterPage( filter, false, fill( rect( 700, 10, 10, 10 ), Color.BLACK, 1 ), fill( rect( 10, 900, 10, 10 ), Color.BLACK, 2 ) );
        Map<Integer, List<HighlightData.Highlight>> first = filter.getHighlightProvider().getFirst();
        assertEquals( 1, first.get( 0 ).size() );
        assertEquals( 2, filter.getHighlightProvider().getSecond().get( 0 ).size() );
    }

    @Test
    void filtersTheSameAfterSerialization() throws Exception
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try( ObjectOutputStream out = new ObjectOutputStream( bytes ) )
        {
            out.writeObject( sortFilter( false ) );
        }
        ISortFilter filter;
        try( ObjectInputStream in = new ObjectInputStream( new ByteArrayInputStream( bytes.toByteArray() ) ) )
        {
            // The filter is read back from bytes before any use, so all of its filtering state has
            // to survive serialization.
            filter = (ISortFilter)in.readObject();
        }
        DrawableElement line = line( 1 );
        // The second, identical line is dropped and the off-page fill too, giving two highlights.
        assertEquals( List.of( line ), filterPage( filter, true, line, line( 2 ), fill( rect( 700, 10, 10, 10 ), Color.BLACK, 3 ) ) );
        assertEquals( 2, filter.getHighlightProvider().getFirst().get( 0 ).size() );
    }

    private static DrawableElement line( int id )
    {
        return new DrawableElement( ElementType.Line, rect( 10, 10, 100, 0 ), null, Color.BLACK, 0, new ElementID( id ) );
    }

    private static ImageElement image( int id )
    {
        // Both images use the same transform (50 x 50 at 200,200) and have no pixels, so they are
        // equal.
        return new ImageElement( null, null, new AffineTransform( 50, 0, 0, 50, 200, 200 ), null, 0, false, new ElementID( id ) );
    }

    private static StructureElement block( int id, DrawableElement... children )
    {
        // The block's bounds span the whole 600 x 800 test page.
        return new StructureElement( ElementType.Block, rect( 0, 0, 600, 800 ), new ArrayList<>( Arrays.asList( children ) ), 0,
                                     new ElementID( id ) );
    }
}
