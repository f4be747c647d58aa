/*
 * Lists image quality levels, from no compression down to low quality.
 */
package com.opera.max.core;

public enum ImageQualityLevel {
   NO_COMPRESS, HIGH_QUALITY, MIDIUM_QUALITY, LOW_QUALITY
}
