package com.lanrovan.app.uninstaller;

import java.text.CharacterIterator;
import java.text.StringCharacterIterator;

public class Utility {

    /**
     * Convert a byte count into a human-readable string
     * using binary prefixes (KiB, MiB, etc.)
     *
     * @param bytes number of bytes
     * @return a formatted string like "124.9 MiB"
     */
    public static String humanReadableByteCountBin(long bytes) {
        // Math.abs(Long.MIN_VALUE) is still negative, so it is mapped to Long.MAX_VALUE.
        long absB = bytes == Long.MIN_VALUE ? Long.MAX_VALUE : Math.abs(bytes);
        if (absB < 1024) {
            // Negative counts keep their sign, e.g. -500 gives "-500 B".
            return bytes + " B";
        }
        long value = absB;
        CharacterIterator ci = new StringCharacterIterator("KMGTPE");
        // Each pass divides by 1024 and moves to the next prefix letter.
        for (int i = 40; i >= 0 && absB > 0xfffccccccccccccL >> i; i -= 10) {
            value >>= 10;
            ci.next();
        }
        value *= Long.signum(bytes);
        // For example, 1536 gives "1.5 KiB". The decimal separator follows the default locale.
        return String.format("%.1f %ciB", value / 1024.0, ci.current());
    }

}
