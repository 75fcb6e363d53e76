/*
 * Tests the sort filter's clipping path, with filters built by TestPages.sortFilter( true ) and
 * pages run through TestPages.filterPage. The tests check that shapes and texts are cut to a
 * preceding clip and that touching fills are joined or merged. They also check that images are
 * cropped into new pixels stored in the session's image cache. The image test binds a session, and
 * unbindSession clears it after every test so that no later test runs with a session left over.
 */
package com.inet.pdfc.filter.invisibleelements;

import com.inet.cache.image.SerializableImage;
import com.inet.pdfc.generator.filter.ISortFilter;
import com.inet.pdfc.generator.rendercache.SerializableImageCache;
import com.inet.pdfc.model.DrawableElement;
import com.inet.pdfc.model.ElementID;
import com.inet.pdfc.model.ImageElement;
import com.inet.pdfc.model.ShapeElement;
import com.inet.pdfc.model.TextElement;
import com.inet.pdfc.thread.PdfcSession;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.awt.image.BufferedImage;
import java.util.List;

import static com.inet.pdfc.filter.invisibleelements.TestPages.clip;
import static com.inet.pdfc.filter.invisibleelements.TestPages.fill;
import static com.inet.pdfc.filter.invisibleelements.TestPages.filterPage;
import static com.inet.pdfc.filter.invisibleelements.TestPages.rect;
import static com.inet.pdfc.filter.invisibleelements.TestPages.sortFilter;
import static com.inet.pdfc.filter.invisibleelements.TestPages.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * The sort filter's clipping path, through the factory that the plug-in registers with COMPUTE_CLIPPING set.
 */
class InvisibleElementFilterTest
{
    @AfterEach
    void unbindSession()
    {
        // PdfcSession.bind is global to the running test, so a session left bound would change the
        // image path in later tests.
        PdfcSession.bind( null );
    }

    @Test
    void cutsToTheClipAndDropsWhiteOverNothing()
    {
        // The black fill 50,50,100,100 is cut by the clip 0..100 to 50,50,50,50. The white 20 x 20
        // fill has nothing under it and is dropped, leaving one element.
        List<DrawableElement> kept = filterPage( sortFilter( true ), true, clip( rect( 0, 0, 100, 100 ), 1 ),
                                                 fill( rect( 50, 50, 100, 100 ), Color.BLACK, 2 ), fill( rect( 0, 0, 20, 20 ), Color.WHITE, 3 ) );
        assertEquals( 1, kept.size() );
        assertEquals( rect( 50, 50, 50, 50 ), kept.get( 0 ).getBounds() );
    }

    @Test
    void joinsStrokeAndFillOfTheSameOutline()
    {
        // The stroke and the fill trace the same 50 x 50 outline; they are expected to come back
        // as one element that carries both the fill and the stroke paint.
        ShapeElement stroke = new ShapeElement( false, 0, null, rect( 10, 10, 50, 50 ), new BasicStroke( 1 ), Color.RED, null, new ElementID( 1 ) );
        List<DrawableElement> kept = filterPage( sortFilter( true ), true, stroke, fill( rect( 10, 10, 50, 50 ), Color.RED, 2 ) );
        assertEquals( 1, kept.size() );
        assertEquals( Color.RED, kept.get( 0 ).getFillPaint() );
        assertEquals( Color.RED, kept.get( 0 ).getStrokePaint() );
    }

    @Test
    void mergesTouchingFillsAndDropsCoveredShapes()
    {
        // The fills lie 0.2 apart (10 to 10.2), which still counts as touching, so they merge into
        // one element with bounds 0..20.2.
        List<DrawableElement> merged = filterPage( sortFilter( true ), true, fill( rect( 0, 0, 10, 10 ), Color.BLACK, 1 ),
                                                   fill( rect( 10.2, 0, 10, 10 ), Color.BLACK, 2 ) );
        assertEquals( 1, merged.size() );
        assertEquals( rect( 0, 0, 20.2, 10 ), merged.get( 0 ).getBounds() );

        Path2D twoSquares = new Path2D.Double( rect( 400, 0, 10, 10 ) );
        twoSquares.append( rect( 400, 50, 10, 10 ), false );
        // One fill is a single path of two squares (bounds 400,0,10,60). It is expected to stay
        // apart from the square at 410.2, even though that square sits only 0.2 from its upper
        // part.
        List<DrawableElement> apart = filterPage( sortFilter( true ), true, fill( twoSquares, Color.BLACK, 1 ),
                                                  fill( rect( 410.2, 0, 10, 10 ), Color.BLACK, 2 ) );
        assertEquals( List.of( rect( 400, 0, 10, 60 ), rect( 410.2, 0, 10, 10 ) ), apart.stream().map( DrawableElement::getBounds ).toList() );

        ShapeElement cover = fill( rect( 0, 0, 100, 100 ), Color.RED, 2 );
        // The red 100 x 100 fill comes after the black one and fully covers it, so only the cover
        // element itself, as the same instance, is kept.
        assertEquals( List.of( cover ), filterPage( sortFilter( true ), true, fill( rect( 10, 10, 20, 20 ), Color.BLACK, 1 ), cover ) );
    }

    @Test
    void clipsTexts()
    {
        TextElement partly = text( "Partly", 80, 10, 50, 10, 2 );
        // The text spans x 80..130 across the clip edge at 100, so it is kept with its clip set to
        // the overlap; the other text lies wholly outside and is dropped.
        List<DrawableElement> kept = filterPage( sortFilter( true ), true, clip( rect( 0, 0, 100, 100 ), 1 ), partly,
                                                 text( "Outside", 200, 200, 50, 10, 3 ) );
        assertEquals( List.of( partly ), kept );
        // The clip is set on the very element that was passed in, not on a copy.
        assertEquals( rect( 80, 10, 20, 10 ), partly.getClip() );
    }

    @Test
    void cropsImagesThroughTheSessionCache()
    {
        PdfcSession.bind( new PdfcSession() );
        SerializableImageCache cache = PdfcSession.getStoreMapFromSession();
        SerializableImage pixels = new SerializableImage( new BufferedImage( 200, 100, BufferedImage.TYPE_INT_RGB ), null );
        // The key returned by putImage is what the ImageElement refers to; the cropped image comes
        // back under a new key.
        Object key = cache.putImage( pixels );
        ISortFilter filter = sortFilter( true );
        // The transform maps the unit square to 0,0,400,200. The clip 0..200 keeps the left half,
        // so the element bounds become 0,0,200,200 and the stored image keeps 100 of its 200 pixel
        // columns and all 100 rows.
        List<DrawableElement> kept = filterPage( filter, true, clip( rect( 0, 0, 200, 200 ), 1 ), image( pixels, key ) );
        assertEquals( 1, kept.size() );
        ImageElement cropped = (ImageElement)kept.get( 0 );
        assertEquals( rect( 0, 0, 200, 200 ), cropped.getBounds() );
        SerializableImage stored = cache.getImage( cropped.getCacheKey() );
        assertEquals( 100, stored.getWidth() );
        assertEquals( 100, stored.getHeight() );
        // A negative y scale with a translation of 200 flips the image vertically. After cropping,
        // only the x scale halves, from 400 to 200, while the flip stays.
        ImageElement flipped = new ImageElement( pixels, key, new AffineTransform( 400, 0, 0, -200, 0, 200 ), null, 0, false, new ElementID( 2 ) );
        ImageElement croppedFlipped = (ImageElement)filterPage( filter, true, clip( rect( 0, 0, 200, 200 ), 1 ), flipped ).get( 0 );
        assertEquals( new AffineTransform( 200, 0, 0, -200, 0, 200 ), croppedFlipped.getRenderTransform() );

        PdfcSession.bind( null );
        // With no session bound there is no image cache, and the clipping path throws
        // IllegalStateException.
        assertThrows( IllegalStateException.class, () -> filterPage( filter, true, clip( rect( 0, 0, 200, 200 ), 1 ), image( pixels, key ) ) );
    }

    private static ImageElement image( SerializableImage pixels, Object key )
    {
        return new ImageElement( pixels, key, new AffineTransform( 400, 0, 0, 200, 0, 0 ), null, 0, false, new ElementID( 2 ) );
    }
}
