/*
 * Carries one on-screen text item as a bounds rectangle plus its text, and makes it Parcelable.
 * writeToParcel stores the four edges as ints and then the text, and the Parcel constructor reads
 * them back in the same order. selectNode is not written, so a node rebuilt from a Parcel has it
 * null until something assigns it.
 */
package app.text.clipboard.professionalcopy;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import text.clipboard.professionalcopy.percelable.SelectNode;

public class CopyNode implements Parcelable {
    public static Creator<CopyNode> CREATOR = new CopyNodeCreator();
    public static final String[] widgetClassNames = {"android.widget.ImageButton", "android.widget.Button", "android.widget.Switch", "android.widget.ImageView"};
    public final Rect bounds;
    public SelectNode selectNode;
    public final CharSequence text;

    public static class CopyNodeCreator implements Creator<CopyNode> {
        public CopyNode createFromParcel(Parcel parcel) {
            return new CopyNode(parcel);
        }

        public CopyNode[] newArray(int size) {
            return new CopyNode[size];
        }
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.bounds.left);
        dest.writeInt(this.bounds.top);
        dest.writeInt(this.bounds.right);
        dest.writeInt(this.bounds.bottom);
        TextUtils.writeToParcel(this.text, dest, 0);
    }

    public CopyNode(Rect bounds, CharSequence text) {
        this.bounds = bounds;
        this.text = text;
    }

    public CopyNode(Parcel parcel) {
        // Java evaluates arguments left to right, so the four reads fill left, top, right, bottom,
        // matching the order writeToParcel used.
        this.bounds = new Rect(parcel.readInt(), parcel.readInt(), parcel.readInt(), parcel.readInt());
        this.text = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel);
    }
}
