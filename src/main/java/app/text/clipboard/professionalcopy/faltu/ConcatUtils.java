package app.text.clipboard.professionalcopy.faltu;

/** Appends three strings to a new {@link StringBuilder}. */
public final class ConcatUtils {

    public static StringBuilder concatThree(String a, String b, String c) {
        return new StringBuilder().append(a).append(b).append(c);
    }
}
