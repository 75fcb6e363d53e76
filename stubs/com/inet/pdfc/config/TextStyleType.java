// Stand-in for the comparison server's API: the styles of a text.
package com.inet.pdfc.config;

/**
 * The styles of a text that a comparison can look at.
 */
public enum TextStyleType
{
    /** The font. */
    FONT,
    /** The font size. */
    SIZE,
    /** Bold, italic and the like. */
    STYLES,
    /** The colour. */
    COLOR
}
