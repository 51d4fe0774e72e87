/*
 * Null-tolerant String checks, so callers need no separate null test.
 */
package lib.common.util;

public class StringUtils {

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /** True for null, empty or only white space. */
    public static boolean isBlank(String text) {
        // trim strips every char up to the space character, so a string of tabs and spaces counts
        // as blank while "a" does not.
        return text == null || text.trim().length() == 0;
    }

    /** Null-safe equality: two nulls are equal. */
    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
