// Stand-in for the comparison server's API: highlights kept in one map per side.
package com.inet.pdfc.generator.message;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the highlights of each side in a modifiable map by page number.
 */
public class BasicHighlightDataImpl implements HighlightData, Serializable
{
    private final String name;

    private final HashMap<Integer, List<Highlight>> first = new HashMap<>();

    private final HashMap<Integer, List<Highlight>> second = new HashMap<>();

    /**
     * Creates empty highlight data.
     * @param name the name of the filter that records them
     */
    public BasicHighlightDataImpl( String name )
    {
        this.name = name;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Map<Integer, List<Highlight>> getFirst()
    {
        return first;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Map<Integer, List<Highlight>> getSecond()
    {
        return second;
    }
}
