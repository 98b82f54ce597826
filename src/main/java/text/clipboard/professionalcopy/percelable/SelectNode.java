package text.clipboard.professionalcopy.percelable;

import android.os.Parcel;
import android.os.Parcelable;

import app.text.clipboard.professionalcopy.CopyNode;

/**
 * Parcelable scanned zone: the list positions and item count it was seen with, the text hashes of
 * its neighbours, its top, and an index that stays -1 until one is assigned. Only the fields
 * written in writeToParcel survive a parcel round trip.
 */
public class SelectNode
implements Parcelable {
    public static int counter = 0;
    public static final Parcelable.Creator<SelectNode> CREATOR = new SelectNodeCreator();
    public CopyNode copyNode;
    public final int toIndex;
    public final int itemCount;
    public int nextHash;
    public int index;
    public boolean isNew;
    public boolean matchedByPosition = false;
    public final int fromIndex;
    public final int top;
    public int previousHash;
    public final String text;

    /**
     * Reads fields in exactly the order writeToParcel writes them. Both methods must change
     * together or every later field shifts.
     */
    public SelectNode(Parcel parcel, SelectNodeCreator selectNodeCreator) {
        this.text = parcel.readString();
        this.index = parcel.readInt();
        this.fromIndex = parcel.readInt();
        this.toIndex = parcel.readInt();
        this.previousHash = parcel.readInt();
        this.nextHash = parcel.readInt();
        this.top = parcel.readInt();
        this.itemCount = parcel.readInt();
        // A node rebuilt from a parcel never counts as new, and matchedByPosition and copyNode
        // return to their defaults.
        this.isNew = false;
    }

    public SelectNode(String text, int fromIndex, int toIndex, int previousHash, int nextHash, int top, int itemCount) {
        this.text = text;
        // -1 marks "no index yet" and is what hasIndex tests against.
        this.index = -1;
        this.fromIndex = fromIndex;
        this.toIndex = toIndex;
        this.previousHash = previousHash;
        this.nextHash = nextHash;
        this.top = top;
        this.itemCount = itemCount;
        this.isNew = true;
    }

    public boolean hasIndex() {
        return this.index != -1;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.text);
        parcel.writeInt(this.index);
        parcel.writeInt(this.fromIndex);
        parcel.writeInt(this.toIndex);
        parcel.writeInt(this.previousHash);
        parcel.writeInt(this.nextHash);
        parcel.writeInt(this.top);
        parcel.writeInt(this.itemCount);
    }

    public static class SelectNodeCreator
    implements Parcelable.Creator<SelectNode> {
        public SelectNode createFromParcel(Parcel parcel) {
            return new SelectNode(parcel, null);
        }

        public SelectNode[] newArray(int size) {
            return new SelectNode[size];
        }
    }

}
