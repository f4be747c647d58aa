/*
 * Marker interface that declares no methods.
 */
package com.opera.max.core.web;

public interface WebEventListener {
}
