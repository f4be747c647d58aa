/*
 * Empty interface with no methods; CacheTask keeps a field of this type.
 */
package com.opera.max.core.web;

public interface CacheHandle {

}
