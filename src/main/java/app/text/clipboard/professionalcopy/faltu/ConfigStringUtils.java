/*
 * Joins two strings and maps status codes to names.
 */
package app.text.clipboard.professionalcopy.faltu;

public final class ConfigStringUtils {

    public static String concatTwo(String a, String b) {
        return a + b;
    }

    /** Maps a status code to its name. */
    public static String codeName(int statusCode) {
        // 1 gives "OK", 2 gives "BAD_CONFIG", and any other code, such as 0, gives the four-letter
        // string "null", not a null reference.
        if (statusCode == 1) {
            return "OK";
        } else if (statusCode == 2) {
            return "BAD_CONFIG";
        }
        return "null";
    }
}
