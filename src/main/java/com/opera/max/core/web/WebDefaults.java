/*
 * Holder class with no members.
 */
package com.opera.max.core.web;

public final class WebDefaults {
}
