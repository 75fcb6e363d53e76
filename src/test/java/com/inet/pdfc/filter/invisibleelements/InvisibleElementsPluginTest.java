/*
 * Tests what the plug-in registers when started as the server does: init, then registerExtension.
 * It checks that the sort filter factory, the result filter factory and the visualization use the
 * name "INVISIBLEELEMENTS". The settings provider is registered only when the manager lists
 * "pdfcserver", and registerHelp adds one help provider.
 */
package com.inet.pdfc.filter.invisibleelements;

import com.inet.config.structure.provider.ConfigStructureProvider;
import com.inet.pdfc.generator.filter.ISortFilterFactory;
import com.inet.pdfc.generator.filter.SortFilterVisualization;
import com.inet.pdfc.generator.resultfilter.IResultFilterFactory;
import com.inet.plugin.HelpProviderContainer;
import com.inet.plugin.ServerPluginManager;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The start of the plug-in, as the server runs it.
 */
class InvisibleElementsPluginTest
{
    @Test
    void registersFiltersVisualizationHelpAndSettingsOnlyWithServer()
    {
        ServerPluginManager spm = new ServerPluginManager( "pdfc", "pdfcserver" );
        InvisibleElementsPlugin plugin = new InvisibleElementsPlugin();
        plugin.init( spm );
        plugin.registerExtension( spm );
        assertEquals( "INVISIBLEELEMENTS", spm.get( ISortFilterFactory.class ).get( 0 ).getName() );
        assertEquals( "INVISIBLEELEMENTS", spm.get( IResultFilterFactory.class ).get( 0 ).getName() );
        SortFilterVisualization visualization = spm.get( SortFilterVisualization.class ).get( 0 );
        assertEquals( "INVISIBLEELEMENTS", visualization.getName() );
        // The visualization's color is the same OUTLINE color that the sort filter uses for its
        // highlights.
        assertEquals( InvisibleObjectsFilter.OUTLINE, visualization.getColor() );
        assertEquals( 1, spm.get( ConfigStructureProvider.class ).size() );

        ServerPluginManager withoutServer = new ServerPluginManager( "pdfc" );
        // The same plug-in instance registers again into a manager without "pdfcserver": it still
        // registers the sort filter factory, but no settings provider.
        plugin.registerExtension( withoutServer );
        assertEquals( 1, withoutServer.get( ISortFilterFactory.class ).size() );
        assertTrue( withoutServer.get( ConfigStructureProvider.class ).isEmpty() );

        HelpProviderContainer help = new HelpProviderContainer();
        plugin.registerHelp( help );
        assertEquals( 1, help.getProviders().size() );
    }
}
