// Stand-in for the comparison server's API: a permission, as a type only.
package com.inet.permissions;

/**
 * A permission that guards a part of the server.
 */
public class Permission
{
}
