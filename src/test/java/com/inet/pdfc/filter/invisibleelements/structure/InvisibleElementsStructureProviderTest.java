/*
 * Tests the settings provider that the plug-in registers when the manager lists "pdfcserver", with
 * profiles stored in a fresh temporary folder. The tests read properties of the filter-optimizing
 * group for a profile or, with null persistence, for the defaults. They save values, check the
 * in-memory profile and the stored file, and read the condition that links the two properties. The
 * provider helper registers the ProfilePersistenceManager after registerExtension, and the
 * provider finds it when it saves.
 */
package com.inet.pdfc.filter.invisibleelements.structure;

import com.inet.config.structure.ConfigStructure;
import com.inet.config.structure.model.ConfigConditionAction;
import com.inet.config.structure.model.ConfigProperty;
import com.inet.config.structure.provider.ConfigStructureProvider;
import com.inet.config.structure.provider.ConfigStructureSettings;
import com.inet.pdfc.config.DefaultProfile;
import com.inet.pdfc.config.PDFCProperty;
import com.inet.pdfc.filter.invisibleelements.InvisibleElementsPlugin;
import com.inet.pdfc.plugin.persistence.ProfilePersistence;
import com.inet.pdfc.plugin.persistence.ProfilePersistenceManager;
import com.inet.pdfc.server.structure.PDFCConfigKey;
import com.inet.plugin.ServerPluginManager;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The filter's settings, through the provider that the plug-in registers with "pdfcserver" loaded.
 */
class InvisibleElementsStructureProviderTest
{
    private static final String GROUP = "propertygroup.pdfccompareconfig.filteroptimizing";

    private static final String FILTER = PDFCConfigKey.INVISIBLE_ELEMENTS_FILTER.getKey();

    private static final String CLIPPING = InvisibleElementsPlugin.INVISIBLE_ELEMENTS_CLIPPING.getKey();

    /**
     * JUnit creates a new empty folder for each test, so files stored by one test cannot affect
     * another.
     */
    @TempDir
    Path folder;

    @Test
    void showsSavesAndStoresTheFilterSetting() throws Exception
    {
        ConfigStructureProvider provider = provider( folder );
        DefaultProfile profile = new DefaultProfile();
        ConfigStructureSettings settings = new ConfigStructureSettings( new ProfilePersistence( "mine", profile ) );
        // A new profile shows the filter as "false".
        assertEquals( "false", properties( provider, settings, GROUP ).get( FILTER ).getValue() );

        assertEquals( ConfigStructure.SaveState.SAVE, provider.save( FILTER, "true", settings ) );
        assertEquals( "true", properties( provider, settings, GROUP ).get( FILTER ).getValue() );
        assertEquals( "INVISIBLEELEMENTS", profile.getString( PDFCProperty.FILTERS ) );
        // The profile is written to folder/<user.name>/mine.properties, and the line
        // FILTERS=INVISIBLEELEMENTS appears in that file.
        assertTrue( Files.readString( stored( folder, "mine" ) ).contains( "FILTERS=INVISIBLEELEMENTS" ) );
    }

    @Test
    void showsBothPropertiesWithTextsAndDefaults()
    {
        ConfigStructureProvider provider = provider( folder );
        DefaultProfile profile = new DefaultProfile();
        profile.putValue( InvisibleElementsPlugin.PROP_COMPUTE_CLIPPING, "true" );
        Map<String, ConfigProperty> shown = properties( provider, new ConfigStructureSettings( new ProfilePersistence( "mine", profile ) ), GROUP );
        ConfigProperty filter = shown.get( FILTER );
        ConfigProperty clipping = shown.get( CLIPPING );
        // The filter sits at position 400 on level 0, and clipping follows at 401 on level 1, one
        // level below it.
        assertEquals( 400, filter.getPosition() );
        assertEquals( 0, filter.getLevel() );
        assertEquals( "Filter invisible elements", filter.getLabel() );
        assertFalse( filter.getTooltip().isEmpty() );
        assertEquals( 401, clipping.getPosition() );
        assertEquals( 1, clipping.getLevel() );
        assertEquals( "true", clipping.getValue() );
        assertEquals( "Compute clipping", clipping.getLabel() );

        // With null persistence, both properties show their defaults of "false".
        Map<String, ConfigProperty> defaults = properties( provider, new ConfigStructureSettings( null ), GROUP );
        assertEquals( "false", defaults.get( FILTER ).getValue() );
        assertEquals( "false", defaults.get( CLIPPING ).getValue() );
        // Any other group adds no properties.
        assertTrue( properties( provider, new ConfigStructureSettings( null ), "propertygroup.other" ).isEmpty() );
    }

    @Test
    void saveBranches() throws Exception
    {
        ConfigStructureProvider provider = provider( folder );
        DefaultProfile profile = new DefaultProfile();
        ConfigStructureSettings settings = new ConfigStructureSettings( new ProfilePersistence( "mine", profile ) );
        // Saving "false" or "no" returns SAVE but writes no file in this sequence.
        assertEquals( ConfigStructure.SaveState.SAVE, provider.save( FILTER, "false", settings ) );
        assertEquals( ConfigStructure.SaveState.SAVE, provider.save( CLIPPING, "no", settings ) );
        assertFalse( Files.exists( stored( folder, "mine" ) ) );

        // "TRUE" is stored verbatim, in upper case, and the profile file is written.
        assertEquals( ConfigStructure.SaveState.SAVE, provider.save( CLIPPING, "TRUE", settings ) );
        assertEquals( "TRUE", profile.getString( InvisibleElementsPlugin.PROP_COMPUTE_CLIPPING ) );
        assertTrue( Files.readString( stored( folder, "mine" ) ).contains( "COMPUTE_CLIPPING=TRUE" ) );

        provider.save( FILTER, "true", settings );
        provider.save( FILTER, "false", settings );
        // Turning the filter on and then off leaves FILTERS as an empty string.
        assertEquals( "", profile.getString( PDFCProperty.FILTERS ) );
        // Keys the provider does not own return NOT_HANDLED.
        assertEquals( ConfigStructure.SaveState.NOT_HANDLED, provider.save( "pdfc.other", "true", settings ) );

        Path notAFolder = Files.createFile( folder.resolve( "file" ) );
        ConfigStructureProvider failing = provider( notAFolder );
        // The profiles path is a regular file, so storing fails with UncheckedIOException.
        assertThrows( UncheckedIOException.class, () -> failing.save( FILTER, "true", settings ) );
        // The profile in memory was changed before the write failed, so it keeps
        // INVISIBLEELEMENTS.
        assertEquals( "INVISIBLEELEMENTS", profile.getString( PDFCProperty.FILTERS ) );
    }

    @Test
    void enablesClippingWhileTheFilterIsOn()
    {
        ConfigStructureProvider provider = provider( folder );
        ConfigStructureSettings settings = new ConfigStructureSettings( null );
        List<ConfigConditionAction> conditions = new ArrayList<>();
        provider.addConditionsTo( conditions, "category.compare.configuration", false, settings );
        assertEquals( 1, conditions.size() );
        assertEquals( "enable", conditions.get( 0 ).getAction() );
        assertEquals( CLIPPING, conditions.get( 0 ).getTarget() );
        // The condition reads as the filter key followed by "equals true", so clipping is enabled
        // only while the filter is on.
        assertEquals( FILTER + " equals true", conditions.get( 0 ).getCondition().toString() );

        provider.addConditionsTo( conditions, "category.other", false, settings );
        // Any other category adds no conditions, so the count stays at one.
        assertEquals( 1, conditions.size() );
    }

    private static ConfigStructureProvider provider( Path profiles )
    {
        ServerPluginManager spm = new ServerPluginManager( "pdfc", "pdfcserver" );
        new InvisibleElementsPlugin().registerExtension( spm );
        // The persistence manager is registered after the provider, yet saves use this folder.
        spm.register( ProfilePersistenceManager.class, new ProfilePersistenceManager( profiles ) );
        return spm.get( ConfigStructureProvider.class ).get( 0 );
    }

    private static Map<String, ConfigProperty> properties( ConfigStructureProvider provider, ConfigStructureSettings settings, String group )
    {
        Set<ConfigProperty> properties = new HashSet<>();
        provider.addPropertiesTo( properties, group, false, settings );
        Map<String, ConfigProperty> byKey = new HashMap<>();
        properties.forEach( property -> byKey.put( property.getKey(), property ) );
        return byKey;
    }

    private static Path stored( Path profiles, String name )
    {
        // Stored profiles are placed in a subfolder named after the running user, as
        // <name>.properties.
        return profiles.resolve( System.getProperty( "user.name" ) ).resolve( name + ".properties" );
    }
}
