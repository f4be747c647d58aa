package com.opera.max.core.util;

/**
 * Values for FieldEncoding.encoding. Default is used when none is given.
 */
public enum EncodingType {
    Default,
    ByteArrayToString,
    Exclude
}
