// Stand-in for the comparison server's API: reads and changes comma separated lists of a profile.
package com.inet.pdfc.util;

import com.inet.pdfc.config.DefaultProfile;
import com.inet.pdfc.config.PDFCProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Works on properties that hold comma separated lists of names.
 */
public class EnumParser
{
    /**
     * @param entry a name
     * @param commaList a comma separated list, or null
     * @return true, if the list holds the name, trimmed and ignoring case
     */
    public static boolean isInList( String entry, String commaList )
    {
        return commaList != null && entries( commaList ).stream().anyMatch( entry::equalsIgnoreCase );
    }

    /**
     * Adds a name once to the list of a property, or removes it, and writes the list back.
     * @param property the property that holds the list
     * @param entry the name
     * @param add true to add, false to remove
     * @param profile the profile to change
     */
    public static void modifyListProperty( PDFCProperty<?> property, String entry, boolean add, DefaultProfile profile )
    {
        List<String> list = entries( profile.getString( property ) );
        list.removeIf( entry::equalsIgnoreCase );
        if( add )
        {
            list.add( entry );
        }
        profile.putValue( property, String.join( ",", list ) );
    }

    private static List<String> entries( String commaList )
    {
        List<String> list = new ArrayList<>();
        for( String entry : commaList.split( "," ) )
        {
            if( !entry.trim().isEmpty() )
            {
                list.add( entry.trim() );
            }
        }
        return list;
    }
}
