// Stand-in for the comparison server's API: a comparison profile that can be changed.
package com.inet.pdfc.config;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

/**
 * A profile that keeps the values set in it and gives the defaults for the others.
 */
public class DefaultProfile implements IProfile
{
    private final Map<String, String> values = new TreeMap<>();

    /**
     * Sets a value.
     * @param property the property
     * @param value the value as text
     */
    public void putValue( PDFCProperty<?> property, String value )
    {
        values.put( property.getKey(), value );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getString( PDFCProperty<?> property )
    {
        String value = values.get( property.getKey() );
        return value != null ? value : String.valueOf( property.getDefault() );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean getBool( PDFCProperty<?> property )
    {
        return Boolean.parseBoolean( getString( property ) );
    }

    /**
     * @return the values set in this profile by key
     */
    public Map<String, String> getValues()
    {
        return Collections.unmodifiableMap( values );
    }
}
