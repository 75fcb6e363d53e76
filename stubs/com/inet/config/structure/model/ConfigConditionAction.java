// Stand-in for the comparison server's API: an action on a property while a condition holds.
package com.inet.config.structure.model;

/**
 * Links a condition to an action on a target property.
 */
public class ConfigConditionAction
{
    private final Object condition;

    private final String action;

    private final String target;

    /**
     * Creates a condition action.
     * @param condition the condition
     * @param action the action
     * @param target the key of the target property
     */
    public ConfigConditionAction( Object condition, String action, String target )
    {
        this.condition = condition;
        this.action = action;
        this.target = target;
    }

    /**
     * @return the condition
     */
    public Object getCondition()
    {
        return condition;
    }

    /**
     * @return the action
     */
    public String getAction()
    {
        return action;
    }

    /**
     * @return the key of the target property
     */
    public String getTarget()
    {
        return target;
    }
}
