// Stand-in for the comparison server's API: a contributor to the configuration screen.
package com.inet.config.structure.provider;

import com.inet.config.structure.ConfigStructure;
import com.inet.config.structure.model.ConfigCategory;
import com.inet.config.structure.model.ConfigConditionAction;
import com.inet.config.structure.model.ConfigGroup;
import com.inet.config.structure.model.ConfigProperty;
import com.inet.config.structure.model.ConfigPropertyGroup;
import com.inet.config.structure.model.ConfigValidationMsg;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Adds groups, categories, properties and conditions to the configuration screen and saves its values.
 */
public interface ConfigStructureProvider
{
    /**
     * @param groups the groups to add to
     * @param openAdvanced true, if advanced settings are shown
     * @param settings what is edited
     */
    void addGroupsTo( Set<ConfigGroup> groups, boolean openAdvanced, ConfigStructureSettings settings );

    /**
     * @param categories the categories to add to
     * @param groupKey the key of the group
     * @param openAdvanced true, if advanced settings are shown
     * @param settings what is edited
     */
    void addCategoriesTo( Set<ConfigCategory> categories, String groupKey, boolean openAdvanced, ConfigStructureSettings settings );

    /**
     * @param categoryKey the key of a category
     * @return its icon, or null
     */
    URL getCategoryIcon( String categoryKey );

    /**
     * @param propertyGroups the property groups to add to
     * @param categoryKey the key of the category
     * @param openAdvanced true, if advanced settings are shown
     * @param settings what is edited
     */
    void addPropertyGroupsTo( Set<ConfigPropertyGroup> propertyGroups, String categoryKey, boolean openAdvanced,
                              ConfigStructureSettings settings );

    /**
     * @param properties the properties to add to
     * @param propertyGroupKey the key of the property group
     * @param openAdvanced true, if advanced settings are shown
     * @param settings what is edited
     */
    void addPropertiesTo( Set<ConfigProperty> properties, String propertyGroupKey, boolean openAdvanced, ConfigStructureSettings settings );

    /**
     * @param key the key of the property
     * @param value the new value
     * @param settings what is edited
     * @return whether the value was handled
     */
    ConfigStructure.SaveState save( String key, String value, ConfigStructureSettings settings );

    /**
     * @param key the key of the property, or null
     * @param validationMsgs the messages to add to
     * @param conditions the conditions to add to
     * @param settings what is edited
     */
    void validate( String key, ArrayList<ConfigValidationMsg> validationMsgs, ArrayList<ConfigConditionAction> conditions,
                   ConfigStructureSettings settings );

    /**
     * @param key the key of the action
     * @param conditions the messages to add to
     * @param settings what is edited
     */
    void action( String key, ArrayList<ConfigValidationMsg> conditions, ConfigStructureSettings settings );

    /**
     * @param conditions the conditions to add to
     * @param key the key of the category
     * @param openAdvanced true, if advanced settings are shown
     * @param settings what is edited
     */
    void addConditionsTo( List<ConfigConditionAction> conditions, String key, boolean openAdvanced, ConfigStructureSettings settings );

    /**
     * @return the key of the application that the provider belongs to
     */
    String getApplicationKey();
}
