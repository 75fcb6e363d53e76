// Stand-in for the comparison server's API: a type of the configuration screen only.
package com.inet.config.structure.model;

/**
 * A message about a value that is not valid.
 */
public class ConfigValidationMsg
{
}
