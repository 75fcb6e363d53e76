// Stand-in for the comparison server's API: the marker for internal types.
package com.inet.annotations;

/**
 * Marks a type that is not part of the public API.
 */
public @interface InternalApi
{
}
