/*
 * Registers an invisible-element filter with the plugin manager. A sort filter factory, a result
 * filter factory and a visualization are all registered under the name "INVISIBLEELEMENTS" with
 * InvisibleObjectsFilter as the filter class. A configuration structure provider is added only
 * when the optional "pdfcserver" plugin is loaded. The clipping profile property is handed to the
 * sort filter factory. The init, restart and reset methods do nothing, so only registerHelp and
 * registerExtension have effect.
 */
package com.inet.pdfc.filter.invisibleelements;

import com.inet.config.ConfigKey;
import com.inet.config.structure.provider.ConfigStructureProvider;
import com.inet.pdfc.config.PDFCProperty;
import com.inet.pdfc.filter.invisibleelements.structure.InvisibleElementsStructureProvider;
import com.inet.pdfc.generator.filter.IFilterFactory;
import com.inet.pdfc.generator.filter.ISortFilterFactory;
import com.inet.pdfc.generator.filter.SortFilterFactoryBase;
import com.inet.pdfc.generator.filter.SortFilterVisualization;
import com.inet.pdfc.generator.resultfilter.IResultFilterFactory;
import com.inet.pdfc.generator.resultfilter.ResultFilterFactoryBase;
import com.inet.permissions.Permission;
import com.inet.plugin.HelpProviderContainer;
import com.inet.plugin.PluginInfo;
import com.inet.plugin.ServerPlugin;
import com.inet.plugin.ServerPluginManager;
import com.inet.plugin.help.HelpProviderImpl;

import java.util.Arrays;
import java.util.List;

/**
 * Plugin for detecting invisible objects
 *
 */
@PluginInfo( id = "filter.invisibleelements",
             dependencies = "pdfc",
             optionalDependencies = "pdfcserver;help",
             group = "pdfc.filter;comparisons",
             version = "24.4.338",
             icon = "com/inet/pdfc/filter/invisibleelements/structure/invisibleelements_48.png"
)
public class InvisibleElementsPlugin implements ServerPlugin {


    /**
     * Key which is used in config to enable/disable invisible object filter clipping
     */
    public static final ConfigKey INVISIBLE_ELEMENTS_CLIPPING =
        new ConfigKey( "pdfc.filter.invisible_elements_filter.clipping", Boolean.FALSE.toString(), Boolean.class );

    /** Profile property to disable/enable clipping detection. Unchecked. Conversion via {@link Boolean#valueOf(String)} */
    public static final PDFCProperty<Boolean> PROP_COMPUTE_CLIPPING =
        new PDFCProperty<>( "COMPUTE_CLIPPING", Boolean.FALSE );

    /** {@inheritDoc} */
    @Override
    public void registerHelp( HelpProviderContainer container )
    {
        // The cast of null to Permission picks the HelpProviderImpl constructor that takes a
        // Permission, and the empty braces make an anonymous subclass.
        container.add( new HelpProviderImpl("comparison", 2540, (Permission)null){}, new String[0] );
    }

    /** {@inheritDoc} */
    @Override
    public void init( ServerPluginManager context )
    {
    }

    /** {@inheritDoc} */
    @Override
    public void restart()
    {
        // nothing to do, can handle that case
    }

    /** {@inheritDoc} */
    @Override
    public void reset()
    {
        // nothing to do, can handle that case
    }

    /** {@inheritDoc} */
    @Override
    public void registerExtension( ServerPluginManager spm )
    {
        // register the filter factories for the filter
        String sortFilterName = "INVISIBLEELEMENTS";
        // The single isDefault flag is shared by both the sort and the result filter factory
        // below; Arrays.asList returns a fixed-size list.
        List<IFilterFactory.FLAG> flags = Arrays.asList( IFilterFactory.FLAG.isDefault );
        // The priority is looked up from the same name used for every registration, so renaming
        // the filter changes its priority too.
        int prio = SortFilterFactoryBase.getPrioFromName( sortFilterName );

        // Passing PROP_COMPUTE_CLIPPING links the property to this filter;
        // InvisibleObjectsFilter.setProfile reads it to choose between clipping-based filtering
        // and its own visibility tests.
        ISortFilterFactory sortFilterFactory = new SortFilterFactoryBase( sortFilterName, InvisibleObjectsFilter.class, prio, flags,
                                                                          new PDFCProperty<?>[]{PROP_COMPUTE_CLIPPING} );
        spm.register( ISortFilterFactory.class, sortFilterFactory );
        // The same class serves as result filter because InvisibleObjectsFilter also implements
        // IResultFilter.
        spm.register( IResultFilterFactory.class, new ResultFilterFactoryBase( sortFilterName, InvisibleObjectsFilter.class, flags ) );
        // The visualization uses OUTLINE, the same color the filter gives the highlights of
        // removed elements.
        spm.register( SortFilterVisualization.class,
                      new SortFilterVisualization( sortFilterName, InvisibleObjectsFilter.OUTLINE, getClass() ) );

        // register structure provider for configuration of disabled elements
        if( spm.isPluginLoaded( "pdfcserver" ) )
        {
            // This guard matches the optional dependency declared in PluginInfo.
            spm.register( ConfigStructureProvider.class, new InvisibleElementsStructureProvider() );
        }
    }

}
