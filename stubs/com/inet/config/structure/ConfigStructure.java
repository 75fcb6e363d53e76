// Stand-in for the comparison server's API: the configuration structure.
package com.inet.config.structure;

/**
 * The structure of the server's configuration screen.
 */
public interface ConfigStructure
{
    /**
     * The outcome of saving a value.
     */
    enum SaveState
    {
        /** The value was handled. */
        SAVE,
        /** No provider handles the key. */
        NOT_HANDLED
    }
}
