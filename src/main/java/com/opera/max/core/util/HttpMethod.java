/*
 * The request methods AsyncHttpTask supports; each name is sent as the HTTP verb.
 */
package com.opera.max.core.util;

public enum HttpMethod {
    GET,
    POST
}
