// Stand-in for the comparison server's API: a factory of result filters of a class.
package com.inet.pdfc.generator.resultfilter;

import com.inet.pdfc.config.IProfile;

import java.util.List;

/**
 * Creates result filters of a class and sets them up for a profile.
 */
public class ResultFilterFactoryBase implements IResultFilterFactory
{
    private final String name;

    private final Class<?> filterClass;

    /**
     * Creates a factory.
     * @param name the name of the filter
     * @param filterClass the class of the filter, with a constructor without parameters
     * @param flags the flags of the filter
     */
    public ResultFilterFactoryBase( String name, Class<?> filterClass, List<FLAG> flags )
    {
        this.name = name;
        this.filterClass = filterClass;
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
    public IResultFilter createFilter( IProfile profile )
    {
        try
        {
            return ( (IResultFilter)filterClass.getDeclaredConstructor().newInstance() ).setResultFilterProfile( profile );
        }
        catch( ReflectiveOperationException ex )
        {
            throw new IllegalStateException( ex );
        }
    }
}
