package Utility;

/** Three-way comparison of ints for the overlay's comparators. */
public final class Compare {

    public static int compare(int left, int right) {
        return Integer.compare(left, right);
    }
}
