// Stand-in for the comparison server's API: creates element comparators for a profile.
package com.inet.pdfc.generator.comparator;

import com.inet.pdfc.config.IProfile;
import com.inet.pdfc.config.PDFCProperty;
import com.inet.pdfc.model.ElementComparator;

/**
 * Creates the comparator that a profile asks for.
 */
public class ElementComparatorFactory
{
    /**
     * @param profile the profile that gives the tolerances
     * @return a comparator with the tolerances of the profile
     */
    public static IElementComparator createComparator( IProfile profile )
    {
        return new ElementComparator( Double.parseDouble( profile.getString( PDFCProperty.TOLERANCE_TEXT_LOCATION ) ),
                                      Double.parseDouble( profile.getString( PDFCProperty.TOLERANCE_LINE_POSITION ) ),
                                      Integer.parseInt( profile.getString( PDFCProperty.TOLERANCE_COLOR ) ),
                                      profile.getBool( PDFCProperty.COMPARE_TEXT_CASE_SENSITIVE ) );
    }
}
