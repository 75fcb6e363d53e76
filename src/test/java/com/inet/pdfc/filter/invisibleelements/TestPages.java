/*
 * Helpers that build page elements and run the sort filter as the server does. sortFilter creates
 * a filter from the plug-in's registered factory, with the clipping property set in a new profile.
 * filterPage then calls analyze and sortOrFilterPage, in that order, on page 0 of one side. The
 * remaining helpers build texts, plain fills, clip shapes and rectangles.
 */
package com.inet.pdfc.filter.invisibleelements;

import com.inet.pdfc.config.DefaultProfile;
import com.inet.pdfc.generator.filter.ISortFilter;
import com.inet.pdfc.generator.filter.ISortFilterFactory;
import com.inet.pdfc.model.DrawableElement;
import com.inet.pdfc.model.ElementID;
import com.inet.pdfc.model.ShapeElement;
import com.inet.pdfc.model.TextElement;
import com.inet.plugin.ServerPluginManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Builds page elements and runs the sort filter as the server does.
 */
final class TestPages
{
    private TestPages()
    {
    }

    /**
     * Creates the sort filter through the factory that the plug-in registers.
     */
    static ISortFilter sortFilter( boolean computeClipping )
    {
        ServerPluginManager spm = new ServerPluginManager( "pdfc" );
        new InvisibleElementsPlugin().registerExtension( spm );
        DefaultProfile profile = new DefaultProfile();
        // The flag is stored as the string "true" or "false" before the factory creates the filter
        // from this profile.
        profile.putValue( InvisibleElementsPlugin.PROP_COMPUTE_CLIPPING, String.valueOf( computeClipping ) );
        return spm.get( ISortFilterFactory.class ).get( 0 ).createFilter( profile );
    }

    /**
     * Analyzes and filters page 0 (600 x 800) of one side.
     */
    static List<DrawableElement> filterPage( ISortFilter filter, boolean isFirst, DrawableElement... elements )
    {
        // Copying the elements into an ArrayList gives the filter a resizable list; Arrays.asList
        // alone would be fixed-size and backed by the varargs array.
        List<DrawableElement> page = new ArrayList<>( Arrays.asList( elements ) );
        // analyze has to run for the same page index and side before sortOrFilterPage; the 600 x
        // 800 size decides what counts as off the page.
        filter.analyze( 0, new Dimension( 600, 800 ), page, isFirst );
        return filter.sortOrFilterPage( 0, page, isFirst, new ArrayList<>() );
    }

    static TextElement text( String text, double x, double y, double width, double height, int id )
    {
        return new TextElement( text, new Rectangle2D.Double( x, y, width, height ), Color.BLACK, null, 0, new ElementID( id ) );
    }

    static ShapeElement fill( Shape shape, Paint fill, int id )
    {
        // A plain fill has no stroke and no stroke paint, so only its fill paint decides whether
        // it is visible.
        return new ShapeElement( false, 0, null, shape, null, null, fill, new ElementID( id ) );
    }

    static ShapeElement clip( Shape shape, int id )
    {
        // A clip has its clip flag set and no paint at all.
        return new ShapeElement( true, 0, null, shape, null, null, null, new ElementID( id ) );
    }

    static Rectangle2D rect( double x, double y, double width, double height )
    {
        return new Rectangle2D.Double( x, y, width, height );
    }
}
