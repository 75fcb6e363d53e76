// Stand-in for the comparison server's API: the session of a comparison.
package com.inet.pdfc.thread;

import com.inet.pdfc.generator.rendercache.SerializableImageCache;

/**
 * A session with its image cache, bound to the thread that works for it.
 */
public class PdfcSession
{
    private static final ThreadLocal<PdfcSession> CURRENT = new ThreadLocal<>();

    private final SerializableImageCache imageCache = new SerializableImageCache();

    /**
     * Binds a session to the current thread.
     * @param session the session, or null to unbind
     */
    public static void bind( PdfcSession session )
    {
        CURRENT.set( session );
    }

    /**
     * @return the image cache of the session bound to the current thread, or null when none is bound
     */
    public static SerializableImageCache getStoreMapFromSession()
    {
        PdfcSession session = CURRENT.get();
        return session != null ? session.imageCache : null;
    }
}
