// Example: plays the comparison server's part; it starts the plug-in and runs its filters on a sample page.
package com.inet.pdfc.filter.invisibleelements.example;

import com.inet.config.structure.model.ConfigConditionAction;
import com.inet.config.structure.model.ConfigProperty;
import com.inet.config.structure.provider.ConfigStructureProvider;
import com.inet.config.structure.provider.ConfigStructureSettings;
import com.inet.pdfc.config.DefaultProfile;
import com.inet.pdfc.config.PDFCProperty;
import com.inet.pdfc.filter.invisibleelements.InvisibleElementsPlugin;
import com.inet.pdfc.generator.filter.ISortFilter;
import com.inet.pdfc.generator.filter.ISortFilterFactory;
import com.inet.pdfc.generator.filter.SortFilterVisualization;
import com.inet.pdfc.generator.message.HighlightData;
import com.inet.pdfc.generator.model.CompareDiffGroup;
import com.inet.pdfc.generator.model.Modification;
import com.inet.pdfc.generator.resultfilter.IResultFilterFactory;
import com.inet.pdfc.model.DrawableElement;
import com.inet.pdfc.model.ElementID;
import com.inet.pdfc.model.ElementType;
import com.inet.pdfc.model.PagedElement;
import com.inet.pdfc.model.ShapeElement;
import com.inet.pdfc.model.TextElement;
import com.inet.pdfc.plugin.persistence.ProfilePersistence;
import com.inet.pdfc.plugin.persistence.ProfilePersistenceManager;
import com.inet.pdfc.server.structure.PDFCConfigKey;
import com.inet.pdfc.thread.PdfcSession;
import com.inet.pdfc.util.EnumParser;
import com.inet.plugin.HelpProviderContainer;
import com.inet.plugin.PluginInfo;
import com.inet.plugin.ServerPluginManager;
import com.inet.plugin.help.HelpProviderImpl;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.geom.Rectangle2D;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Starts the invisible elements plug-in as the server does and prints what its filters and settings compute.
 */
public class InvisibleElementsExample
{
    /**
     * Runs the example.
     * @param args not used
     */
    public static void main( String[] args )
    {
        // Listing "pdfcserver" next to "pdfc" is what makes registerExtension also register the
        // settings provider. The plug-in test shows that a manager with only "pdfc" gets the
        // filter factories but an empty ConfigStructureProvider list, so the get( 0 ) below would
        // then fail.
        ServerPluginManager spm = new ServerPluginManager( "pdfc", "pdfcserver" );
        InvisibleElementsPlugin plugin = new InvisibleElementsPlugin();
        // The id and version come from the PluginInfo annotation on the plug-in class, not from
        // the instance created above.
        PluginInfo info = InvisibleElementsPlugin.class.getAnnotation( PluginInfo.class );
        System.out.println( "plug-in " + info.id() + " " + info.version() );
        // init runs before registerExtension, as the server does it; the result filter test shows
        // that registerExtension alone already registers the filter factories.
        plugin.init( spm );
        plugin.registerExtension( spm );
        HelpProviderContainer help = new HelpProviderContainer();
        // The plug-in test expects exactly one help provider to be added to the container here.
        plugin.registerHelp( help );
        // The plug-in registers its sort filter factory under the name "INVISIBLEELEMENTS"; the
        // FILTERS check further down matches this name.
        spm.get( ISortFilterFactory.class ).forEach( factory -> System.out.println( "sort filter factory: " + factory.getName() ) );
        spm.get( IResultFilterFactory.class ).forEach( factory -> System.out.println( "result filter factory: " + factory.getName() ) );
        for( SortFilterVisualization visualization : spm.get( SortFilterVisualization.class ) )
        {
            System.out.println( "visualization: " + visualization.getName() + " in " + visualization.getColor() );
        }
        // get( 0 ) is the one provider this plug-in registers; the plug-in test asserts the list
        // has exactly one entry.
        ConfigStructureProvider provider = spm.get( ConfigStructureProvider.class ).get( 0 );
        System.out.println( "settings provider: " + provider.getClass().getSimpleName() );
        for( HelpProviderImpl helpProvider : help.getProviders() )
        {
            System.out.println( "help provider: " + helpProvider.getName() );
        }

        Path folder = Paths.get( "target", "profiles" ).toAbsolutePath();
        // The manager is registered after registerExtension, and saves still write into this
        // folder, so the provider looks the manager up when it saves. Profiles land in
        // folder/<user.name>/<profile name>.properties.
        spm.register( ProfilePersistenceManager.class, new ProfilePersistenceManager( folder ) );
        System.out.println( "profiles are stored in " + folder );
        // A bound session is needed when the clipping path crops images through the session's
        // image cache. The tests show that this path throws IllegalStateException when no session
        // is bound.
        PdfcSession.bind( new PdfcSession() );

        System.out.println( "\n== settings" );
        DefaultProfile profile = new DefaultProfile();
        // Saves change this same profile object in memory; writing it to disk goes through the
        // persistence under the name "example".
        ConfigStructureSettings settings = new ConfigStructureSettings( new ProfilePersistence( "example", profile ) );
        // Prints the filter property at position 400 and level 0, then the clipping property at
        // position 401 and level 1, each with its current value.
        printProperties( provider, settings );
        List<ConfigConditionAction> conditions = new ArrayList<>();
        // In this category the provider adds one condition: it enables the clipping property while
        // the filter property equals true.
        provider.addConditionsTo( conditions, "category.compare.configuration", false, settings );
        for( ConfigConditionAction condition : conditions )
        {
            System.out.println( "condition: " + condition.getAction() + " " + condition.getTarget() + " while " + condition.getCondition() );
        }
        System.out.println( "save " + PDFCConfigKey.INVISIBLE_ELEMENTS_FILTER.getKey() + " = true: "
                            + provider.save( PDFCConfigKey.INVISIBLE_ELEMENTS_FILTER.getKey(), "true", settings ) );
        System.out.println( "FILTERS = " + profile.getString( PDFCProperty.FILTERS ) );

        System.out.println( "\n== comparison" );
        for( ISortFilterFactory factory : spm.get( ISortFilterFactory.class ) )
        {
            // Only factories whose name is listed in the profile's FILTERS run, and the save above
            // has just put this plug-in's name there.
            if( EnumParser.isInList( factory.getName(), profile.getString( PDFCProperty.FILTERS ) ) )
            {
                // The filter is created from the profile as it stands here, before clipping is
                // saved.
                runSortFilter( factory.createFilter( profile ) );
            }
        }
        String clippingKey = InvisibleElementsPlugin.INVISIBLE_ELEMENTS_CLIPPING.getKey();
        // The value is kept as given; the settings test shows that "TRUE" is stored verbatim.
        System.out.println( "save " + clippingKey + " = true: " + provider.save( clippingKey, "true", settings ) );
        // A new filter is needed so that the saved clipping value is read. get( 0 ) takes the
        // plug-in's only sort filter factory directly, without checking FILTERS.
        runSortFilter( spm.get( ISortFilterFactory.class ).get( 0 ).createFilter( profile ) );

        System.out.println( "\n== result" );
        // The first group removes a tiny line (0.5 x 0) and a text; the second removes only a tiny
        // line. The result filter drops tiny lines from Changed groups and drops groups that end
        // up empty, so this should print "groups kept: 1 of 2", with only the text left as
        // removed.
        List<CompareDiffGroup> groups = Arrays.asList( changedGroup( line( 1 ), text( "Changed", 50, 200, 2 ) ), changedGroup( line( 3 ) ) );
        // The result filter changes the groups' removed lists in place, which is why changedGroup
        // builds them as mutable lists.
        List<CompareDiffGroup> kept = spm.get( IResultFilterFactory.class ).get( 0 ).createFilter( profile ).filterResult( groups, false );
        System.out.println( "groups kept: " + kept.size() + " of " + groups.size() );
        for( CompareDiffGroup group : kept )
        {
            System.out.println( group.getType() + " group, removed: " + describe( group.getRemovedElements() ) );
        }
    }

    /**
     * Prints the properties of the filter-optimizing group.
     */
    private static void printProperties( ConfigStructureProvider provider, ConfigStructureSettings settings )
    {
        Set<ConfigProperty> properties = new HashSet<>();
        provider.addPropertiesTo( properties, "propertygroup.pdfccompareconfig.filteroptimizing", false, settings );
        properties.stream().sorted( Comparator.comparingInt( ConfigProperty::getPosition ) ).forEach( property -> System.out.println(
            "property " + property.getPosition() + " " + property.getKey() + " = " + property.getValue() + ", level " + property.getLevel()
            + ", \"" + property.getLabel() + "\": " + property.getTooltip() ) );
    }

    /**
     * Analyzes and filters page 0 of both sides and prints what is kept and highlighted.
     */
    private static void runSortFilter( ISortFilter filter )
    {
        // Each side gets a freshly built page because the filter can change elements in place (the
        // tests show it setting a text's clip). A shared page would carry the first side's changes
        // into the second.
        for( boolean isFirst : new boolean[]{ true, false } )
        {
            List<DrawableElement> page = samplePage();
            // analyze runs before sortOrFilterPage, with the same page index and side. Anything
            // beyond 600 x 800 counts as off the page.
            filter.analyze( 0, new Dimension( 600, 800 ), page, isFirst );
            List<DrawableElement> kept = filter.sortOrFilterPage( 0, page, isFirst, new ArrayList<>() );
            String side = isFirst ? "first" : "second";
            System.out.println( side + " side keeps " + describe( kept ) );
            HighlightData highlights = filter.getHighlightProvider();
            // Highlights are kept per side and keyed by page index. getOrDefault covers a side
            // whose map may have no entry for page 0.
            for( HighlightData.Highlight highlight : ( isFirst ? highlights.getFirst() : highlights.getSecond() ).getOrDefault( 0, List.of() ) )
            {
                System.out.println( "  highlight " + highlight.getName() + " " + highlight.getBounds() );
            }
        }
    }

    /**
     * The sample page: a visible text, the same text twice, a white rectangle, a rectangle off the page, and a clip shape
     * with a rectangle outside it.
     */
    private static List<DrawableElement> samplePage()
    {
        List<DrawableElement> page = new ArrayList<>();
        page.add( text( "Visible", 50, 50, 1 ) );
        page.add( text( "Twice", 50, 100, 2 ) );
        // Same text and bounds as id 2, so the filter is expected to drop this second copy and
        // highlight it.
        page.add( text( "Twice", 50, 100, 3 ) );
        // A white fill with nothing under it; the default path drops it as invisible.
        page.add( rectangle( false, 300, 300, Color.WHITE, 4 ) );
        // x = 700 lies past the page width of 600, so the rectangle is off the page.
        page.add( rectangle( false, 700, 100, Color.BLACK, 5 ) );
        // The clip comes after the texts, so only the rectangle added after it falls under the
        // clip. That rectangle spans x 400..450, which lies right of the clip's 0..300.
        page.add( rectangle( true, 0, 400, null, 6 ) );
        page.add( rectangle( false, 400, 500, Color.BLACK, 7 ) );
        return page;
    }

    private static TextElement text( String text, double x, double y, int id )
    {
        // Every sample text has the same 80 x 12 bounds, so equal text at equal x, y means equal
        // elements.
        return new TextElement( text, new Rectangle2D.Double( x, y, 80, 12 ), Color.BLACK, null, 0, new ElementID( id ) );
    }

    private static ShapeElement rectangle( boolean isClip, double x, double y, Color fill, int id )
    {
        // A clip covers 300 x 300 from (x, y); a plain rectangle covers 50 x 50.
        Rectangle2D shape = isClip ? new Rectangle2D.Double( x, y, 300, 300 ) : new Rectangle2D.Double( x, y, 50, 50 );
        return new ShapeElement( isClip, 0, null, shape, null, null, fill, new ElementID( id ) );
    }

    private static DrawableElement line( int id )
    {
        return new DrawableElement( ElementType.Line, new Rectangle2D.Double( 10, 10, 0.5, 0 ), null, Color.BLACK, 0, new ElementID( id ) );
    }

    private static CompareDiffGroup changedGroup( PagedElement... removed )
    {
        // The removed list must be mutable because the result filter takes tiny elements out of it
        // in place.
        Modification modification = new Modification( new ArrayList<>( Arrays.asList( removed ) ), new ArrayList<>() );
        return new CompareDiffGroup( CompareDiffGroup.GroupType.Changed, new ArrayList<>( List.of( modification ) ) );
    }

    /**
     * Describes elements by type, id, bounds and text.
     */
    private static String describe( List<? extends PagedElement> elements )
    {
        List<String> descriptions = new ArrayList<>();
        for( PagedElement element : elements )
        {
            Rectangle2D bounds = element.getBounds();
            // Only TextElements add their quoted text, and only DrawableElements add their id; any
            // other PagedElement prints only its type and bounds.
            String text = element instanceof TextElement ? " \"" + ( (TextElement)element ).getText() + "\"" : "";
            String id = element instanceof DrawableElement ? " " + ( (DrawableElement)element ).getElementID() : "";
            // Bounds print with one decimal; for example, text 1 gives "(50.0,50.0 80.0x12.0)".
            descriptions.add( String.format( "%s%s%s (%.1f,%.1f %.1fx%.1f)", element.getType(), id, text, bounds.getX(), bounds.getY(),
                                             bounds.getWidth(), bounds.getHeight() ) );
        }
        return descriptions.toString();
    }
}
