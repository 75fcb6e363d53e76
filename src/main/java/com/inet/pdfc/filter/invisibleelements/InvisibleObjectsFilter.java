package com.inet.pdfc.filter.invisibleelements;

import com.inet.annotations.InternalApi;
import com.inet.pdfc.config.DefaultProfile;
import com.inet.pdfc.config.IProfile;
import com.inet.pdfc.config.PDFCProperty;
import com.inet.pdfc.config.TextStyleType;
import com.inet.pdfc.generator.comparator.ElementComparatorFactory;
import com.inet.pdfc.generator.comparator.IElementComparator;
import com.inet.pdfc.generator.continuous.structure.StructureElement;
import com.inet.pdfc.generator.filter.ISortFilter;
import com.inet.pdfc.generator.filter.SortFilterBase;
import com.inet.pdfc.generator.message.BasicHighlightDataImpl;
import com.inet.pdfc.generator.message.HighlightData;
import com.inet.pdfc.generator.model.CompareDiffGroup;
import com.inet.pdfc.generator.model.Modification;
import com.inet.pdfc.generator.resultfilter.IResultFilter;
import com.inet.pdfc.model.DrawableElement;
import com.inet.pdfc.model.ElementComparator;
import com.inet.pdfc.model.ElementID;
import com.inet.pdfc.model.ElementType;
import com.inet.pdfc.model.PagedElement;
import com.inet.pdfc.model.ShapeElement;
import com.inet.pdfc.model.TextElement;
import com.inet.pdfc.util.LocationUtils;
import com.inet.pdfc.util.Pair;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Filter to remove all elements from page which are not visible
 *
 */
@InternalApi
public class InvisibleObjectsFilter extends SortFilterBase implements IResultFilter
{
    /** The color which is used for the outline of the invisible elements. */
    public static final Color OUTLINE = new Color( 0, 0, 192, 128 );

    /**
     * By this filter, we want to ignore the COMPARE_TEXT_STYLES and TOLERANCE_COLOR properties.
     *
     * We only supply styles that will have no effect when enabled in the compare profile beause all text elements have
     * these styles. So we overwrite the styles setting defined by the configuration.
     */
    private static final String textStyles = TextStyleType.FONT + "," + TextStyleType.SIZE + "," + TextStyleType.STYLES + "," + TextStyleType.COLOR;


    /**
     * This sentinel is compared by identity and is never added to any result list.
     */
    private static final DrawableElement clipMarker =
        new ShapeElement( true, 0, null, null, null, OUTLINE, OUTLINE, ElementID.DUMMY );
    private InvisibleHighlightProvider highlightProvider = new InvisibleHighlightProvider();

    private Pair<Rectangle2D> clipBounds = new Pair<>();
    /**
     * Filled by analyze and read by sortOrFilterPage. Only map access is synchronized; the Pair
     * entries are set outside the lock.
     */
    private Map<Integer, Pair<Rectangle>> pageSizes = new HashMap<>();
    private IElementComparator comparator;
    private boolean computeClipping;

    /**
     * Create new filter for invisible objects
     */
    public InvisibleObjectsFilter()
    {
        super( "INVISIBLEELEMENTS" );
    }

    @Override
    public ISortFilter setProfile( IProfile profile )
    {
        // The profile passed in is used only for the clipping flag.
        initComparator();
        computeClipping = profile.getBool( InvisibleElementsPlugin.PROP_COMPUTE_CLIPPING );
        return this;
    }

    /**
     * After deserialization, the comparator is always rebuilt from the fixed profile.
     */
    private void readObject( ObjectInputStream in ) throws ClassNotFoundException, IOException
    {
        in.defaultReadObject();
        initComparator();
    }

    /**
     * This comparator uses a fixed strict profile with near-zero tolerances, independent of the
     * user's profile.
     */
    private void initComparator()
    {
        DefaultProfile profile = new DefaultProfile();
        profile.putValue( PDFCProperty.CONTINUOUS_COMPARE, "STRICT" );
        profile.putValue( PDFCProperty.TOLERANCE_TEXT_LOCATION, "1" );
        profile.putValue( PDFCProperty.TOLERANCE_LINE_POSITION, "1" );
        profile.putValue( PDFCProperty.TOLERANCE_LINE_SIZE, "0" );
        profile.putValue( PDFCProperty.TOLERANCE_IMAGE_SIZE, "1" );
        profile.putValue( PDFCProperty.TOLERANCE_IMAGE_PIXEL_VALUE, "0.01" );
        profile.putValue( PDFCProperty.COMPARE_TEXT_CASE_SENSITIVE, "true" );
        profile.putValue( PDFCProperty.COMPARE_TEXT_STYLES, textStyles );
        profile.putValue( PDFCProperty.COMPARE_LINE_STYLES, "true" );
        profile.putValue( PDFCProperty.TOLERANCE_COLOR, "0" );
        this.comparator = ElementComparatorFactory.createComparator( profile );
    }

    @Override
    public List<DrawableElement> sortOrFilterPage( int pageNr, List<DrawableElement> pageElements, boolean isFirst,
                                                   List<CompareDiffGroup> diffs )
    {
        // The clip for this side is cleared at the start of every page, so a clip from the
        // previous page never carries over.
        clipBounds.set( isFirst, null );
        Rectangle size;
        synchronized( pageSizes )
        {
            // Precondition: analyze must already have run for this page number. Otherwise the map
            // returns null and this line throws a NullPointerException.
            size = pageSizes.get( pageNr ).get( isFirst );
        }
        if( computeClipping )
        {
            // The clipping path returns directly, so it records no highlights and does no
            // duplicate removal here.
            InvisibleElementFilter clippingFilter = new InvisibleElementFilter();
            return clippingFilter.filter( pageElements, size );
        }
        // A fresh map per page means duplicates are detected only within one page. Structure
        // children share this map with their siblings.
        return filter( pageNr, pageElements, isFirst, size, new HashMap<>() );
    }

    /**
     * Remove all invisible elements from list of elements and add highlight data.
     *
     * @param pageNr the element is added to
     * @param currentPage the elements which should be filtered
     * @param isFirst flag to mark if the elements are from first or second PDF
     * @param size the size of the page
     * @param checkMap to set visible element at at pixel location
     * @return filtered list
     */
    protected List<DrawableElement> filter( int pageNr, List<DrawableElement> currentPage, boolean isFirst, Rectangle size,
                                            Map<Rectangle, DrawableElement> checkMap )
    {
        List<DrawableElement> visible = new ArrayList<>( currentPage.size() );
        for( DrawableElement element : currentPage )
        {
            DrawableElement e = filterElement( element, size, isFirst, checkMap );
            // The clip marker is matched by identity. Clip shapes are dropped without a highlight,
            // but they have already updated clipBounds for the following elements.
            if( e == clipMarker )
            {
                continue; // clipper not needed anymore :)
            }
            else if( e == null )
            {
                highlightProvider.addHighlight( element, pageNr, isFirst ); // this element is invisible
            }
            else
            {
                Rectangle2D elementBounds = element.getBounds();
                Rectangle bounds = elementBounds.getBounds();
                // The key is the enclosing integer rectangle of the bounds, so slightly shifted
                // elements can share a key.
                DrawableElement last = checkMap.get( bounds );
                boolean includingElement;
                // An element counts as a duplicate when it is not an annotation, an equivalent
                // element already sits at the same integer bounds, and the exact bounds match.
                // Text skips the exact-bounds check. Example: two equal texts at x=10.2 and
                // x=10.6, both 5 wide, both round out to x=10 with width 6, so the second is
                // dropped.
                if( element.getType() != ElementType.Annotation && last != null && isEquivalent( last, element )
                    && ( elementBounds.equals( last.getBounds() ) || element.getType() == ElementType.Text ) )
                {
                    // reremove same text elements (also with different offsets), they should ( at least in most case ) be added by line
                    includingElement = false;
                }
                else
                {
                    includingElement = true; // normal element is added
                }
                if( includingElement )
                {
                    if( element instanceof TextElement )
                    {
                        ( (TextElement)element ).setClip( clipBounds.get( isFirst ) );
                    }
                    visible.add( e );
                    // This replaces any earlier element stored under the same key. Only the most
                    // recent one is compared against.
                    checkMap.put( bounds, element );
                }
                else
                {
                    highlightProvider.addHighlight( element, pageNr, isFirst ); // this element is invisible, remove to save space
                }
            }
        }
        return visible;
    }

    /**
     * Returns false on null or mismatched types. Images are never equivalent, so duplicate images
     * are kept. Controls, annotations, shapes and text use the non-logging comparator; all other
     * types use the strict comparator.
     */
    private boolean isEquivalent( DrawableElement first, DrawableElement second )
    {
        if( first != null && second != null && first.getType() == second.getType() )
        {
            switch( first.getType() )
            {
                case Annotation:
                case ControlCheckBox:
                case ControlList:
                case ControlSignature:
                case ControlText:
                    return ElementComparator.NOLOG_COMPARATOR.isSame( first, second );
                case Image:
                    return false;
                case Shape:
                case Text:
                    return ElementComparator.NOLOG_COMPARATOR.isSame( first, second );
                default:
                    return comparator.isEqual( first, second );
            }
        }
        return false;
    }

    @Override
    public void analyze( int pageNr, Dimension screenSize, List<DrawableElement> drawable, boolean isFirst )
    {
        Pair<Rectangle> sizeData;
        synchronized( pageSizes )
        {
            sizeData = pageSizes.get( pageNr );
            if( sizeData == null )
            {
                sizeData = new Pair<>();
                pageSizes.put( pageNr, sizeData );
            }
        }
        // Stores the screen size as a rectangle at origin 0,0 for the current side.
        sizeData.set( isFirst, new Rectangle( screenSize ) );
    }

    /**
     * Test if this element is visible
     *
     * @param element the element which should be displayed
     * @param size the size of the surface where the element will be drawn
     * @param isFirst flag to mark if the elements are from first or second PDF
     * @param checkMap data map to check if a element at the position was already transmitted
     * @return the element to use if it is visible, the clip marker for a clip shape, or null
     */
    private DrawableElement filterElement( DrawableElement element, Rectangle size, boolean isFirst,
                                           Map<Rectangle, DrawableElement> checkMap )
    {
        Rectangle2D bounds = LocationUtils.getNormedBounds( element );
        // The clip test runs before the null check, so a clip shape with null bounds resets the
        // clip to null.
        if( element.getType() == ElementType.Shape && ( (ShapeElement)element ).getIsClip() )
        {
            // The new clip replaces the previous one rather than intersecting with it. Because
            // clipBounds is shared with recursive calls, a clip inside a structure also affects
            // later siblings.
            clipBounds.set( isFirst, bounds );
            return clipMarker;
        }

        if( bounds == null )
        {
            return null; // not visible
        }

        Rectangle2D clip = clipBounds.get( isFirst );
        // Structural containers skip the clip test here. Their children are tested one by one
        // during recursion.
        if( clip != null && !element.getType().isStructuralType() )
        {
            if( !LocationUtils.intersects( bounds, clip ) )
            {
                return null; // not visible
            }
        }

        // Annotations are exempt from the page-size test below, but not from the clip test above.
        if( element.getType() == ElementType.Annotation )
        {
            return element;
        }

        if( !LocationUtils.intersects( size, bounds ) )
        {
            return null; // not visible
        }

        if( element.getType().isStructuralType() )
        {
            List<DrawableElement> visible =
                filter( element.getPageIndex(), ( (StructureElement)element ).getChildren(), isFirst, size, checkMap );
            if( visible.size() > 0 )
            {
                // A new structure element is built with only the visible children. The original
                // children list is not modified.
                return new StructureElement( element.getType(), element.getBounds(), visible, element.getPageIndex(),
                                             element.getElementID() );
            }
            else
            {
                // A structure with no visible children is returned as null, so the caller
                // highlights it as invisible.
                return null;
            }
        }
        else
        {
            switch( element.getType() )
            {
                case Image:
                    if( bounds.getWidth() <= 0.0 || bounds.getHeight() <= 0.0 )
                    {
                        return null; // an image without area is not visible
                    }
                    return element;
                case Text:
                case TextWord:
                    // For text, any non-null paint counts, even white or transparent;
                    // hasVisiblePaint is not applied here.
                    Paint fillPaint = element.getFillPaint();
                    Paint strokePaint = element.getStrokePaint();
                    if( fillPaint != null || strokePaint != null )
                    {
                        return element;
                    }
                    else
                    {
                        return null;
                    }
                case Shape:
                    if( clip != null )
                    {
                        // This stores the intersection into bounds, so the size tests below
                        // measure only the clipped part. The earlier intersects check guarantees
                        // there is an overlap.
                        Rectangle2D.intersect( clip, bounds, bounds );
                    }
                    double width = bounds.getWidth();
                    double height = bounds.getHeight();
                    // Shapes whose diagonal is at most 0.9 count as invisible. For example, 0.6 by
                    // 0.6 gives a diagonal of about 0.85 and is dropped.
                    if( Math.sqrt( width * width + height * height ) <= 0.9 )
                    {
                        return null;
                    }
                    // This catches thin shapes that pass the diagonal test. For example, 0.95 by 0
                    // has a diagonal of 0.95 but a sum below 1.
                    if( width + height < 1.0 )
                    {
                        return null;
                    }
                    // Only the presence of a stroke paint is checked, not its colour, so a white
                    // or transparent stroke still counts as visible.
                    boolean visibleStroke = element.getStrokePaint() != null
                                            && ( (ShapeElement)element ).getStroke() != null
                                            && ( (ShapeElement)element ).getStroke().getLineWidth() > 0.0f;
                    Shape shape = ( (ShapeElement)element ).getShape();
                    if( visibleStroke || shape == null )
                    {
                        // the easy cases with known stroke and paint
                    }
                    else
                    {
                        // if we only have a fill paint and no stroke paint, the shape may be not filled completely
                        // so we must test if there are any pixels in the shape
                        Area area = new Area( shape );
                        // With no stroke and an empty area, such as a straight line, nothing would
                        // be painted.
                        if( ( (ShapeElement)element ).getStroke() == null && area.isEmpty() )
                        { // by default no stroke is given, assume a line stroke and so test the shape not the area
                            return null;
                        }
                    }
                    Paint fill = element.getFillPaint();
                    boolean visibleFill = hasVisiblePaint( fill );
                    if( !visibleFill && !visibleStroke )
                    {
                        return null;
                    }
                    else
                    {
                        return element; // this element is visible
                    }
                case ControlCheckBox:
                case ControlSignature:
                case ControlText:
                    return element; // this element is visible
                default:
                    break; // complex test needed
            }
        }

        // in other cases we need more complex tests (to have an easy stop point
        Paint fill = element.getFillPaint();
        Paint stroke = element.getStrokePaint();
        boolean visibleFill = hasVisiblePaint( fill );
        boolean visibleStroke = hasVisiblePaint( stroke );

        if( visibleFill || visibleStroke )
        {
            return element;
        }
        else
        {
            return null;
        }

    }

    /**
     * Null is invisible. A Color with alpha below 5 (out of 255) is invisible, and so is exactly
     * opaque white, because equals also compares alpha. Any non-Color paint, such as a gradient,
     * always counts as visible.
     */
    private boolean hasVisiblePaint( Paint fill )
    {
        if( fill instanceof Color )
        {
            if( ( (Color)fill ).getAlpha() < 5 )
            {
                return false;
            }
            if( Color.WHITE.equals( fill ) )
            {
                // not so good
                return false;
            }
        }
        if( fill != null )
        {
            return true;
        }
        return false;
    }

    @Override
    public IResultFilter setResultFilterProfile( IProfile profile )
    {
        return this; // we do not need the profile in this case, is already applied to all elements
    }

    @Override
    public List<CompareDiffGroup> filterResult( List<CompareDiffGroup> diffGroups, boolean fast )
    {
        // A null or empty list is returned as the same instance.
        if( diffGroups == null || diffGroups.isEmpty() )
        {
            return diffGroups;
        }
        List<CompareDiffGroup> filtered = new ArrayList<>();
        for( CompareDiffGroup group : diffGroups )
        {
            // Metadata, modification and sync groups pass through unchanged.
            switch( group.getType() )
            {
                case MetadataChanged:
                case Modified:
                case Sync:
                    filtered.add( group ); // not for this case
                    break;
                default:
                    boolean changed = false;
                    for( boolean isFirst : new boolean[]{true, false} )
                    {
                        // Elements are removed in place. This requires getAffectedElements to
                        // return a modifiable list; an unmodifiable one would throw
                        // UnsupportedOperationException.
                        for( Modification modification : (List<Modification>)(List)group.getModifications() )
                        {
                            List<PagedElement> elements = modification.getAffectedElements( isFirst );
                            Iterator<PagedElement> iterator = elements.iterator();
                            while( iterator.hasNext() )
                            {
                                PagedElement element = iterator.next();
                                if( isNegligible( element ) )
                                {
                                    iterator.remove();
                                    changed = true;
                                }
                            }
                        }
                    }
                    if( changed )
                    {
                        // The cache is reset before the added and removed elements are read below.
                        group.resetCache();
                    }
                    // A group is dropped only when both its added and removed elements are empty.
                    if( group.getAddedElements().size() > 0 || group.getRemovedElements().size() > 0 )
                    {
                        filtered.add( group ); // still not empty, so we add this result group
                    }
                    // else we do not need to filter because all elements are so small
            }
        }
        return filtered;
    }

    private boolean isNegligible( PagedElement element )
    {
        // Only curves and line-based types can be negligible. They use the same 0.9 diagonal
        // threshold as shapes but no width-plus-height test. For example, 0.5 by 0.7 gives a
        // diagonal of about 0.86.
        if( element.getType() != ElementType.Curve && element.getType().getBaseType() != ElementType.Line )
        {
            return false;
        }
        Rectangle2D bounds = element.getBounds();
        double width = bounds.getWidth();
        double height = bounds.getHeight();
        if( Math.sqrt( width * width + height * height ) <= 0.9 )
        {
            return true;
        }
        return false;
    }

    @Override
    public InvisibleHighlightProvider getHighlightProvider()
    {
        return highlightProvider;
    }

    /**
     * HighlightProvider for all "invisible" elements which are removed from drawing list
     *
     */
    static class InvisibleHighlightProvider extends BasicHighlightDataImpl
    {
        /**
         * Create new provider for invisible elements
         */
        public InvisibleHighlightProvider()
        {
            super( "INVISIBLEELEMENTS" );
        }

        /**
         * Add highlight for element at page number
         *
         * @param element to add
         * @param pageNr the element is on
         * @param isFirst flag which PDF is user (true=base pdf, false=compare PDF)
         */
        public void addHighlight( DrawableElement element, int pageNr, boolean isFirst )
        {
            // Elements without an outline produce no highlight.
            Rectangle bounds = LocationUtils.getOutline( element );
            if( bounds == null )
            {
                return;
            }
            // The outline is grown by one pixel on each side. For example, 10,20 with size 5x3
            // becomes 9,19 with size 7x5.
            HighlightData.Highlight highlight = new HighlightData.Highlight( bounds.x - 1, bounds.y - 1, bounds.width + 2, bounds.height + 2,
                                                 element.getType().name(), HighlightData.Highlight.Appearance.FILLED_RECTANGLE, OUTLINE );
            // Highlights are kept in a list per page for each side, with each list created on
            // first use.
            Map<Integer, List<HighlightData.Highlight>> mainDataMap = isFirst ? getFirst() : getSecond();
            List<HighlightData.Highlight> highlights = mainDataMap.get( pageNr );
            if( highlights == null )
            {
                highlights = new ArrayList<>();
                mainDataMap.put( pageNr, highlights );
            }
            highlights.add( highlight );
        }
    }
}
