/*
 * Picks the largest of GB, MB or KB whose factor the byte count reaches and stores the count
 * scaled to that unit, e.g. 1536 bytes gives 1.5 KB; anything under 1024, including zero or
 * negative, stays in bytes.
 */
package com.opera.max.ui.base;

public final class ByteSize {
    public final double value;
    public final SizeUnit unit;

    private ByteSize(double value, SizeUnit unit) {
        this.value = value;
        this.unit = unit;
    }

    public static ByteSize fromBytes(long bytes) {
        double value = bytes;
        SizeUnit unit = SizeUnit.B;
        if (bytes >= SizeUnit.GB.getFactor()) {
            value = (double) bytes / SizeUnit.GB.getFactor();
            unit = SizeUnit.GB;
        } else if (bytes >= SizeUnit.MB.getFactor()) {
            value = (double) bytes / SizeUnit.MB.getFactor();
            unit = SizeUnit.MB;
        } else if (bytes >= SizeUnit.KB.getFactor()) {
            value = (double) bytes / SizeUnit.KB.getFactor();
            unit = SizeUnit.KB;
        }
        return new ByteSize(value, unit);
    }
}
