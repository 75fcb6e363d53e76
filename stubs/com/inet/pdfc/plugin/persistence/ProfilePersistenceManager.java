// Stand-in for the comparison server's API: stores the profiles of the users.
package com.inet.pdfc.plugin.persistence;

import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

/**
 * Stores each profile as a properties file in a folder per user account.
 */
public class ProfilePersistenceManager
{
    private final Path folder;

    /**
     * Creates a manager.
     * @param folder the folder of the stored profiles
     */
    public ProfilePersistenceManager( Path folder )
    {
        this.folder = folder;
    }

    /**
     * Writes the values of the profile to folder/accountID/name.properties.
     * @param persistence the profile
     * @param accountID the user account
     * @throws IOException if the file can't be written
     */
    public void save( ProfilePersistence persistence, String accountID ) throws IOException
    {
        Path userFolder = Files.createDirectories( folder.resolve( accountID ) );
        Properties values = new Properties();
        values.putAll( persistence.getProfile().getValues() );
        try( Writer writer = Files.newBufferedWriter( userFolder.resolve( persistence.getName() + ".properties" ) ) )
        {
            values.store( writer, null );
        }
    }
}
