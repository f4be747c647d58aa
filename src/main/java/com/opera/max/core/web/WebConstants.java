/*
 * Final class that declares no fields or methods.
 */
package com.opera.max.core.web;

public final class WebConstants {
}
