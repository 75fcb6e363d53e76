// Stand-in for the comparison server's API: a type of the configuration screen only.
package com.inet.config.structure.model;

/**
 * A category of a configuration group.
 */
public class ConfigCategory
{
}
