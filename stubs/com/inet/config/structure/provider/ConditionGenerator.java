// Stand-in for the comparison server's API: builds conditions between properties.
package com.inet.config.structure.provider;

import com.inet.config.structure.model.ConfigConditionAction;

/**
 * Builds conditions on the values of properties and the actions that they trigger.
 */
public class ConditionGenerator
{
    /**
     * @return a new empty condition
     */
    public Condition createCondition()
    {
        return new Condition();
    }

    /**
     * @param condition the condition
     * @param target the key of the property to enable while the condition holds
     * @return the action
     */
    public ConfigConditionAction enableActionFor( Condition condition, String target )
    {
        return new ConfigConditionAction( condition, "enable", target );
    }

    /**
     * A condition, built as property, operator and value.
     */
    public static class Condition
    {
        private final StringBuilder text = new StringBuilder();

        /**
         * @param key the key of the property to test
         * @return this condition
         */
        public Condition property( String key )
        {
            text.append( key );
            return this;
        }

        /**
         * @return this condition, testing for equality
         */
        public Condition equals()
        {
            text.append( " equals " );
            return this;
        }

        /**
         * @param value the value to test against
         * @return this condition
         */
        public Condition value( Object value )
        {
            text.append( value );
            return this;
        }

        /**
         * @return the condition as text, such as "key equals true"
         */
        @Override
        public String toString()
        {
            return text.toString();
        }
    }
}
