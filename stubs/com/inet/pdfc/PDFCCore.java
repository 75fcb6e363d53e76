// Stand-in for the comparison server's API: the core of the server with its logger.
package com.inet.pdfc;

/**
 * The core of the comparison server.
 */
public class PDFCCore
{
    /** The logger of the core. */
    public static final Logger LOGGER_CORE = new Logger();

    /**
     * Writes errors to standard error.
     */
    public static class Logger
    {
        /**
         * @param error the error to log with its stack trace
         */
        public void error( Throwable error )
        {
            error.printStackTrace();
        }
    }
}
