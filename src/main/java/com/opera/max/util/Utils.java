/*
 * Declares an empty final utility class that has no members.
 */
package com.opera.max.util;

public final class Utils
{
}
