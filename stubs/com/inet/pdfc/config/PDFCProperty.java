// Stand-in for the comparison server's API: the properties of a comparison profile.
package com.inet.pdfc.config;

/**
 * A property of a comparison profile with its default value.
 * @param <T> the type of the value
 */
public class PDFCProperty<T>
{
    /** The comma separated names of the enabled filters. */
    public static final PDFCProperty<String> FILTERS = new PDFCProperty<>( "FILTERS", "" );

    /** The mode of the continuous comparison. */
    public static final PDFCProperty<String> CONTINUOUS_COMPARE = new PDFCProperty<>( "CONTINUOUS_COMPARE", "NONE" );

    /** The tolerance of the location of texts. */
    public static final PDFCProperty<Double> TOLERANCE_TEXT_LOCATION = new PDFCProperty<>( "TOLERANCE_TEXT_LOCATION", 0.0 );

    /** The tolerance of the location of lines and other elements. */
    public static final PDFCProperty<Double> TOLERANCE_LINE_POSITION = new PDFCProperty<>( "TOLERANCE_LINE_POSITION", 0.0 );

    /** The tolerance of the size of lines. */
    public static final PDFCProperty<Double> TOLERANCE_LINE_SIZE = new PDFCProperty<>( "TOLERANCE_LINE_SIZE", 0.0 );

    /** The tolerance of the size of images. */
    public static final PDFCProperty<Double> TOLERANCE_IMAGE_SIZE = new PDFCProperty<>( "TOLERANCE_IMAGE_SIZE", 0.0 );

    /** The tolerance of the pixel values of images. */
    public static final PDFCProperty<Double> TOLERANCE_IMAGE_PIXEL_VALUE = new PDFCProperty<>( "TOLERANCE_IMAGE_PIXEL_VALUE", 0.0 );

    /** Whether texts are compared case-sensitive. */
    public static final PDFCProperty<Boolean> COMPARE_TEXT_CASE_SENSITIVE = new PDFCProperty<>( "COMPARE_TEXT_CASE_SENSITIVE", Boolean.TRUE );

    /** The comma separated text styles that are compared. */
    public static final PDFCProperty<String> COMPARE_TEXT_STYLES = new PDFCProperty<>( "COMPARE_TEXT_STYLES", "" );

    /** Whether the styles of lines are compared. */
    public static final PDFCProperty<Boolean> COMPARE_LINE_STYLES = new PDFCProperty<>( "COMPARE_LINE_STYLES", Boolean.FALSE );

    /** The tolerance of each colour channel. */
    public static final PDFCProperty<Integer> TOLERANCE_COLOR = new PDFCProperty<>( "TOLERANCE_COLOR", 0 );

    private final String key;

    private final T defaultValue;

    /**
     * Creates a property.
     * @param key the key in the profile
     * @param defaultValue the value when the profile holds none
     */
    public PDFCProperty( String key, T defaultValue )
    {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    /**
     * @return the key in the profile
     */
    public String getKey()
    {
        return key;
    }

    /**
     * @return the value when the profile holds none
     */
    public T getDefault()
    {
        return defaultValue;
    }
}
