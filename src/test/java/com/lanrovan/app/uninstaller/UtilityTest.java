/*
 * Checks Utility.humanReadableByteCountBin: counts below 1024 stay in plain bytes with their sign,
 * larger ones get one decimal and a binary prefix.
 */
package com.lanrovan.app.uninstaller;

import static com.lanrovan.app.uninstaller.Utility.humanReadableByteCountBin;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Locale;

public class UtilityTest {

    @Test
    public void countsBelow1024StayInBytesWithTheirSign() {
        assertEquals("1023 B", humanReadableByteCountBin(1023));
        assertEquals("-500 B", humanReadableByteCountBin(-500));
    }

    @Test
    public void largerCountsTakeBinaryPrefixes() {
        // The English locale fixes a dot as the decimal mark.
        Locale.setDefault(Locale.ENGLISH);
        assertEquals("1.5 KiB", humanReadableByteCountBin(1536));
        assertEquals("1.0 MiB", humanReadableByteCountBin(1024 * 1024));
        // Long.MIN_VALUE, exactly -8 EiB, has no positive long counterpart, so it tests the
        // overflow edge.
        assertEquals("-8.0 EiB", humanReadableByteCountBin(Long.MIN_VALUE));
    }
}
