/*
 * A String and Integer pair that can be written to a Parcel as a string followed by an int. The
 * nested comparator sorts pairs by their Integer value in ascending order, ignoring the String.
 */
package app.text.clipboard.professionalcopy;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

import java.util.Comparator;

public final class ParcelablePair extends Pair<String, Integer> implements Parcelable {
    public static class PairSecondComparator implements Comparator<ParcelablePair> {
        public final int compare(ParcelablePair first, ParcelablePair second) {
            // Integer.compare orders the unboxed values, so ("a", 3) sorts before ("b", 7). A null
            // second value throws NullPointerException on unboxing.
            return Integer.compare(first.second, second.second);
        }
    }

    public static class PairCreator implements Parcelable.Creator<ParcelablePair> {

        public final ParcelablePair createFromParcel(Parcel pc) {

            return new ParcelablePair(pc);

        }

        public final ParcelablePair[] newArray(int size) {

            return new ParcelablePair[size];
        }

    }

    public static final Creator<ParcelablePair> CREATOR = new PairCreator();

    public ParcelablePair(Parcel parcel) {
        // The string is read before the int, matching writeToParcel.
        super(parcel.readString(), parcel.readInt());
    }

    public ParcelablePair(String first, Integer second) {
        super(first, second);
    }

    public final void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.first);
        // writeInt unboxes second, so a pair with a null second cannot be written.
        parcel.writeInt(this.second);
    }

    public final int describeContents() {
        return 0;
    }
}
