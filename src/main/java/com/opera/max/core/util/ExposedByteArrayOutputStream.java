/*
 * Returns the stream's internal buffer itself rather than a copy; only its first size() bytes hold
 * written data, and the rest is spare capacity.
 */
package com.opera.max.core.util;

import java.io.ByteArrayOutputStream;

final class ExposedByteArrayOutputStream extends ByteArrayOutputStream
{
    public final byte[] getBuffer()
    {
        return this.buf;
    }
}
