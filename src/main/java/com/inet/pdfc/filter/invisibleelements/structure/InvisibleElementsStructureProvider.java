/*
 * Adds two boolean settings for the invisible-elements filter to the filter-optimizing property
 * group of a comparison profile, saves changes to them, and enables the second only while the
 * first is on. addPropertiesTo reads current values from the profile persistence resolved from the
 * settings. save writes a changed value back into that profile and stores it through the
 * ProfilePersistenceManager for the current user. addConditionsTo links the clipping option to the
 * filter toggle. All other structure hooks contribute nothing.
 */
package com.inet.pdfc.filter.invisibleelements.structure;

import com.inet.config.structure.ConfigStructure;
import com.inet.config.structure.model.BooleanConfigProperty;
import com.inet.config.structure.model.ConfigCategory;
import com.inet.config.structure.model.ConfigConditionAction;
import com.inet.config.structure.model.ConfigGroup;
import com.inet.config.structure.model.ConfigProperty;
import com.inet.config.structure.model.ConfigPropertyGroup;
import com.inet.config.structure.model.ConfigValidationMsg;
import com.inet.config.structure.provider.AbstractStructureProvider;
import com.inet.config.structure.provider.ConditionGenerator;
import com.inet.config.structure.provider.ConfigStructureSettings;
import com.inet.pdfc.PDFCCore;
import com.inet.pdfc.config.DefaultProfile;
import com.inet.pdfc.config.PDFCProperty;
import com.inet.pdfc.filter.invisibleelements.InvisibleElementsPlugin;
import com.inet.pdfc.plugin.PluginManager;
import com.inet.pdfc.plugin.persistence.ProfilePersistence;
import com.inet.pdfc.plugin.persistence.ProfilePersistenceManager;
import com.inet.pdfc.server.structure.PDFCConfigKey;
import com.inet.pdfc.server.structure.PDFCConfigMapper;
import com.inet.pdfc.server.structure.PDFCProfileStructureProvider;
import com.inet.pdfc.util.EnumParser;
import com.inet.usersandgroups.api.user.UserManager;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class InvisibleElementsStructureProvider extends AbstractStructureProvider
{

  /**
   * Contributes no groups, categories or property groups; the two properties are attached to an
   * existing property group by its key in addPropertiesTo.
   */
  @Override
  public void addGroupsTo( @Nonnull Set<ConfigGroup> groups, boolean openAdvanced, @Nonnull ConfigStructureSettings settings )
  {
  }

  @Override
  public void addCategoriesTo(  @Nonnull Set<ConfigCategory> categories, @Nonnull String groupKey, boolean openAdvanced, @Nonnull ConfigStructureSettings settings )
  {

  }

  /**
   * Returns null, since this provider adds no categories that could need an icon.
   */
  @Override
  public URL getCategoryIcon( @Nonnull String categoryKey )
  {
    return null;
  }

  @Override
  public void addPropertyGroupsTo( @Nonnull Set<ConfigPropertyGroup> propertyGroups, @Nonnull String categoryKey, boolean openAdvanced, @Nonnull ConfigStructureSettings settings )
  {

  }

  @Override
  @SuppressWarnings("fallthrough")
  public void addPropertiesTo( @Nonnull Set<ConfigProperty> properties, @Nonnull String propertyGroupKey, boolean openAdvanced, @Nonnull ConfigStructureSettings settings)
  {
    // Only the filter-optimizing group key receives properties; any other key leaves the set
    // untouched.
    switch( propertyGroupKey )
    {
      case "propertygroup.pdfccompareconfig.filteroptimizing":
      {
        ProfilePersistence persistence = PDFCProfileStructureProvider.getConfigurationPersistence( settings );
        // When no persistence can be resolved, a fresh DefaultProfile supplies the clipping value
        // so the property still gets shown.
        DefaultProfile profile = persistence != null ? persistence.getProfile() : new DefaultProfile();

        ConfigProperty property = new BooleanConfigProperty( 400, PDFCConfigKey.INVISIBLE_ELEMENTS_FILTER.getKey(),
                                                             "Boolean",
                                                             translate( settings, PDFCConfigKey.INVISIBLE_ELEMENTS_FILTER.getKey() ),
                                                             null,
                                                             translate( settings, PDFCConfigKey.INVISIBLE_ELEMENTS_FILTER.getKey()+".tooltip" ),
                                                             PDFCConfigMapper.getValue( settings, persistence, PDFCConfigKey.INVISIBLE_ELEMENTS_FILTER ));
        properties.add( property );

        BooleanConfigProperty compclip = new BooleanConfigProperty( 401, InvisibleElementsPlugin.INVISIBLE_ELEMENTS_CLIPPING.getKey(),
                                                             "Boolean",
                                                             translate( settings, InvisibleElementsPlugin.INVISIBLE_ELEMENTS_CLIPPING.getKey() ),
                                                             null,
                                                             translate( settings, InvisibleElementsPlugin.INVISIBLE_ELEMENTS_CLIPPING.getKey()+".tooltip" ),
                                                             profile.getString( InvisibleElementsPlugin.PROP_COMPUTE_CLIPPING ));
        // The clipping option is set to level 1, while the filter toggle keeps its default level.
        compclip.setLevel( 1 );
        properties.add( compclip );
      }
    }
  }

  @Override
  public ConfigStructure.SaveState save(String key, String value, ConfigStructureSettings settings)
  {
    // The filter toggle has no property of its own; it is stored as the presence of
    // "INVISIBLEELEMENTS" in the profile's FILTERS list.
    if( PDFCConfigKey.INVISIBLE_ELEMENTS_FILTER.getKey().equals( key ) )
    {
      ProfilePersistence persistence = PDFCProfileStructureProvider.getConfigurationPersistence( settings );
      DefaultProfile profile = persistence.getProfile();

      // Boolean.valueOf yields true only for "true" in any letter case; any other text, and null,
      // gives false.
      Boolean newBool = Boolean.valueOf( value );
      String curVal = profile.getString( PDFCProperty.FILTERS );
      // The list is changed and saved only when the requested state differs from the stored one,
      // so resending the same value writes nothing but still returns SAVE.
      if( newBool != EnumParser.isInList( "INVISIBLEELEMENTS", curVal ) )
      {
        EnumParser.modifyListProperty( PDFCProperty.FILTERS, "INVISIBLEELEMENTS", newBool, profile );
        savePersistence( persistence );
      }
      return ConfigStructure.SaveState.SAVE;
    }
    if( InvisibleElementsPlugin.INVISIBLE_ELEMENTS_CLIPPING.getKey().equals( key ) )
    {
      ProfilePersistence persistence = PDFCProfileStructureProvider.getConfigurationPersistence( settings );
      DefaultProfile profile = persistence.getProfile();

      // Parsed the same way, so "TRUE" gives true and "yes" gives false.
      boolean compclip = Boolean.valueOf( value );

      if( compclip != profile.getBool( InvisibleElementsPlugin.PROP_COMPUTE_CLIPPING ) )
      {
        // The raw string is stored as received rather than the parsed boolean; for example "TRUE"
        // is kept as "TRUE".
        profile.putValue( InvisibleElementsPlugin.PROP_COMPUTE_CLIPPING, value );
        savePersistence( persistence );
      }
      return ConfigStructure.SaveState.SAVE;
    }
    // Keys other than the two handled here go to the base class.
    return super.save(key, value, settings);
  }

  /**
   * Stores the profile under the current user's account. An IOException is logged and rethrown as
   * an UncheckedIOException, so the calling save does not report SAVE for a profile that was not stored.
   */
  private void savePersistence(ProfilePersistence persistence)
  {
    ProfilePersistenceManager manager = PluginManager.getSingleInstance( ProfilePersistenceManager.class );

    try
    {
      manager.save( persistence, UserManager.getInstance().getCurrentUserAccountID() );
    }
    catch( IOException ex )
    {
      PDFCCore.LOGGER_CORE.error( ex );
      throw new UncheckedIOException( ex );
    }
  }

  @Override
  public void validate(@Nullable String key, @Nonnull ArrayList<ConfigValidationMsg> validationMsgs, @Nonnull ArrayList<ConfigConditionAction> conditions, @Nonnull ConfigStructureSettings settings)
  {

  }

  @Override
  public void action(String key, ArrayList<ConfigValidationMsg> conditions, ConfigStructureSettings settings)
  {
  }

  @Override
  public void addConditionsTo(List<ConfigConditionAction> conditions, String key, boolean openAdvanced, ConfigStructureSettings settings)
  {
    // The condition is registered only for the comparison configuration category. key must not be
    // null, because calling equals on it would throw.
    if( key.equals( "category.compare.configuration" ) )
    {
      ConditionGenerator generator = new ConditionGenerator();
      // Enables the clipping property only while the filter property equals TRUE, so clipping can
      // be edited only when the filter itself is on.
      ConfigConditionAction compareOptionsEnabled = generator.enableActionFor(
          generator.createCondition().property( PDFCConfigKey.INVISIBLE_ELEMENTS_FILTER.getKey() ).equals().value( Boolean.TRUE ),
          InvisibleElementsPlugin.INVISIBLE_ELEMENTS_CLIPPING.getKey() );

      conditions.add( compareOptionsEnabled );
    }
  }

  @Override
  public String getApplicationKey()
  {
    // Ties this provider to the PDFC application key.
    return "PDFC";
  }
}
