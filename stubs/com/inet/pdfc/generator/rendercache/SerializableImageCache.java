// Stand-in for the comparison server's API: the image cache of a session.
package com.inet.pdfc.generator.rendercache;

import com.inet.cache.image.SerializableImage;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores images under keys.
 */
public class SerializableImageCache
{
    private final List<SerializableImage> images = new ArrayList<>();

    /**
     * @param image the image to store
     * @return a new key of the image
     */
    public synchronized Object putImage( SerializableImage image )
    {
        images.add( image );
        return Integer.valueOf( images.size() - 1 );
    }

    /**
     * @param key a key
     * @return the image stored under the key, or null
     */
    public synchronized SerializableImage getImage( Object key )
    {
        if( key instanceof Integer && (Integer)key >= 0 && (Integer)key < images.size() )
        {
            return images.get( (Integer)key );
        }
        return null;
    }
}
