// Stand-in for the comparison server's API: a type of the configuration screen only.
package com.inet.config.structure.model;

/**
 * A group of properties in a category.
 */
public class ConfigPropertyGroup
{
}
