// Stand-in for the comparison server's API: a comparison profile to read.
package com.inet.pdfc.config;

/**
 * The settings of a comparison.
 */
public interface IProfile
{
    /**
     * @param property the property
     * @return the value as text
     */
    String getString( PDFCProperty<?> property );

    /**
     * @param property the property
     * @return the value as boolean
     */
    boolean getBool( PDFCProperty<?> property );
}
