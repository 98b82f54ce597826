/*
 * Holds one copied text fragment with its character offsets, line range and column range, and
 * carries it across Parcel boundaries. A record built from fields starts unsaved (index -1) and
 * new. One read from a Parcel keeps the written index and is marked not new. The write order and
 * the read order of the eight fields must match exactly, because Parcel data carries no field
 * names.
 */
package app.text.clipboard.professionalcopy.extraction;

import android.os.Parcel;
import android.os.Parcelable;

import app.text.clipboard.professionalcopy.CopyNode;

public final class ClipRecord implements Parcelable {

    public final String text;
    // -1 while the record has not been saved
    public int index;
    public final int startOffset;
    public final int endOffset;
    public int lineStart;
    public int lineEnd;
    public final int columnStart;
    public final int columnEnd;
    /**
     * True only for records built by the field constructor; the Parcel constructor sets it false,
     * and writeToParcel never writes it.
     */
    public boolean isNew;

    public static int instanceCount;

    /**
     * flagged and node are not parcelled, so a record read back from a Parcel has flagged false
     * and node null.
     */
    public boolean flagged = false;
    public CopyNode node;

    public static final Creator<ClipRecord> CREATOR = new ClipRecordCreator();

    public ClipRecord(String text,
            int startOffset,
            int endOffset,
            int lineStart,
            int lineEnd,
            int columnStart,
            int columnEnd) {
        this.text = text;
        index = -1;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
        this.lineStart = lineStart;
        this.lineEnd = lineEnd;
        this.columnStart = columnStart;
        this.columnEnd = columnEnd;
        isNew = true;
    }

    public ClipRecord(Parcel source) {
        this.text = source.readString();
        this.index = source.readInt();
        this.startOffset = source.readInt();
        this.endOffset = source.readInt();
        this.lineStart = source.readInt();
        this.lineEnd = source.readInt();
        this.columnStart = source.readInt();
        this.columnEnd = source.readInt();
        isNew = false;
    }

    public final boolean isSaved() {
        return index != -1;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeInt(index);
        dest.writeInt(startOffset);
        dest.writeInt(endOffset);
        dest.writeInt(lineStart);
        dest.writeInt(lineEnd);
        dest.writeInt(columnStart);
        dest.writeInt(columnEnd);
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    public static class ClipRecordCreator implements Parcelable.Creator<ClipRecord> {

        @Override
        public final ClipRecord createFromParcel(Parcel source) {
            return new ClipRecord(source);
        }

        @Override
        public final ClipRecord[] newArray(int size) {
            return new ClipRecord[size];
        }
    }

}
