package text.clipboard.professionalcopy.percelable;

import android.os.Parcel;
import android.os.Parcelable;

import app.text.clipboard.professionalcopy.CopyNode;

/**
 * Parcelable selection span with character offsets, line and column bounds, and an index that
 * stays -1 until one is assigned. Only the fields written in writeToParcel survive a parcel round
 * trip.
 */
public class SelectNode
implements Parcelable {
    public static int counter = 0;
    public static final Parcelable.Creator<SelectNode> CREATOR = new SelectNodeCreator();
    public CopyNode copyNode;
    public final int end;
    public final int endColumn;
    public int endLine;
    public int index;
    public boolean isNew;
    public boolean selected = false;
    public final int start;
    public final int startColumn;
    public int startLine;
    public final String text;

    /**
     * Reads fields in exactly the order writeToParcel writes them. Both methods must change
     * together or every later field shifts.
     */
    public SelectNode(Parcel parcel, SelectNodeCreator selectNodeCreator) {
        this.text = parcel.readString();
        this.index = parcel.readInt();
        this.start = parcel.readInt();
        this.end = parcel.readInt();
        this.startLine = parcel.readInt();
        this.endLine = parcel.readInt();
        this.startColumn = parcel.readInt();
        this.endColumn = parcel.readInt();
        // A node rebuilt from a parcel never counts as new, and selected and copyNode return to
        // their defaults.
        this.isNew = false;
    }

    public SelectNode(String text, int start, int end, int startLine, int endLine, int startColumn, int endColumn) {
        this.text = text;
        // -1 marks "no index yet" and is what hasIndex tests against.
        this.index = -1;
        this.start = start;
        this.end = end;
        this.startLine = startLine;
        this.endLine = endLine;
        this.startColumn = startColumn;
        this.endColumn = endColumn;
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
        parcel.writeInt(this.start);
        parcel.writeInt(this.end);
        parcel.writeInt(this.startLine);
        parcel.writeInt(this.endLine);
        parcel.writeInt(this.startColumn);
        parcel.writeInt(this.endColumn);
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
