// Stand-in for the comparison server's API: the configuration keys of the comparison settings.
package com.inet.pdfc.server.structure;

/**
 * A configuration key that stands for an entry of the profile's FILTERS list.
 */
public enum PDFCConfigKey
{
    /** The invisible elements filter. */
    INVISIBLE_ELEMENTS_FILTER( "pdfc.filter.invisible_elements_filter", "INVISIBLEELEMENTS" );

    private final String key;

    private final String filterName;

    PDFCConfigKey( String key, String filterName )
    {
        this.key = key;
        this.filterName = filterName;
    }

    /**
     * @return the key
     */
    public String getKey()
    {
        return key;
    }

    /**
     * @return the entry of the FILTERS list that the key stands for
     */
    public String getFilterName()
    {
        return filterName;
    }
}
