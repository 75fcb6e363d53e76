// Stand-in for the comparison server's API: a factory of sort filters of a class.
package com.inet.pdfc.generator.filter;

import com.inet.pdfc.config.IProfile;
import com.inet.pdfc.config.PDFCProperty;

import java.util.List;

/**
 * Creates sort filters of a class and sets them up for a profile.
 */
public class SortFilterFactoryBase implements ISortFilterFactory
{
    private final String name;

    private final Class<?> filterClass;

    /**
     * Creates a factory.
     * @param name the name of the filter
     * @param filterClass the class of the filter, with a constructor without parameters
     * @param prio the priority of the filter
     * @param flags the flags of the filter
     * @param profileProperties the profile properties that the filter reads
     */
    public SortFilterFactoryBase( String name, Class<?> filterClass, int prio, List<FLAG> flags, PDFCProperty<?>[] profileProperties )
    {
        this.name = name;
        this.filterClass = filterClass;
    }

    /**
     * @param name the name of a filter
     * @return a priority derived from the name, the same for the same name
     */
    public static int getPrioFromName( String name )
    {
        return Math.floorMod( name.hashCode(), 1000 );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName()
    {
        return name;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ISortFilter createFilter( IProfile profile )
    {
        try
        {
            return ( (ISortFilter)filterClass.getDeclaredConstructor().newInstance() ).setProfile( profile );
        }
        catch( ReflectiveOperationException ex )
        {
            throw new IllegalStateException( ex );
        }
    }
}
