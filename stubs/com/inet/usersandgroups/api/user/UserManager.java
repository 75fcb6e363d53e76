// Stand-in for the comparison server's API: the signed-in user, taken from the operating system.
package com.inet.usersandgroups.api.user;

/**
 * Knows the user that the current request works for.
 */
public class UserManager
{
    private static final UserManager INSTANCE = new UserManager();

    /**
     * @return the user manager
     */
    public static UserManager getInstance()
    {
        return INSTANCE;
    }

    /**
     * @return the account of the current user: here the operating system's user name
     */
    public String getCurrentUserAccountID()
    {
        return System.getProperty( "user.name" );
    }
}
