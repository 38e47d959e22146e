/*
 * Encodes a string one character at a time. ASCII letters, digits and the characters in KEEP stay
 * unchanged, other characters below 256 become %XX, and all others become %uXXXX, in upper-case
 * hex.
 */
package com.norravo.yunxinet.util;

/**
 * 与 JavaScript 的 escape() 相同的编码
 */
public class EscapeUnescape {
    private static final String KEEP = "@*_+-./";

    public static String escape(String src) {
        // Capacity allows 6 chars per input char, the length of the longest form, %uXXXX.
        StringBuilder sb = new StringBuilder(src.length() * 6);
        for (int i = 0; i < src.length(); i++) {
            char c = src.charAt(i);
            if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')
                    || KEEP.indexOf(c) >= 0) {
                sb.append(c);
            } else if (c < 256) {
                sb.append('%');
                // Example: a space becomes %20, and '€' (U+20AC) takes the branch below to become
                // %u20AC.
                sb.append(String.format("%02X", (int) c));
            } else {
                sb.append("%u");
                sb.append(String.format("%04X", (int) c));
            }
        }
        return sb.toString();
    }
}
