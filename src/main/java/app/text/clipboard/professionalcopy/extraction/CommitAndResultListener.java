/*
 * One object type serves several callback roles, chosen by what target holds. As a LiveData
 * observer it updates a fragment's selection button. As a failure listener it ends a language
 * identification run. As an input connection commit listener it forwards IME content to a View.
 * Each role casts target to its own type, so an instance must be built with the object its
 * registered role expects. The other two interface methods do nothing.
 */
package app.text.clipboard.professionalcopy.extraction;

import android.content.ClipData;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.inputmethod.InputContentInfo;

import androidx.core.view.ContentInfoCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.inputmethod.InputConnectionCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;
import androidx.lifecycle.Observer;

import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.gms.tasks.OnFailureListener;

import copy.text.clipboard.professionalcopy.R;

import java.util.Objects;

import app.text.clipboard.professionalcopy.billing.InAppPurchaseActivity;
import app.text.clipboard.professionalcopy.preference.ShortcutsDialogFragment;

public final class CommitAndResultListener implements OnFailureListener, SynchronizationGuard.CriticalSection,
        InputConnectionCompat.OnCommitContentListener, InAppPurchaseActivity.OnBooleanResult, Observer {
    public final Object target;

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object value) {
        // value must be a Pair of Integers (selected, total); for example (3, 10) passes 3 and 10
        // as the format arguments of R.string.selection for the button label.
        ShortcutsDialogFragment shortcutsDialogFragment = (ShortcutsDialogFragment) this.target;
        Pair pair = (Pair) value;
        Objects.requireNonNull(shortcutsDialogFragment);
        int selected = ((Integer) pair.first).intValue();
        int total = ((Integer) pair.second).intValue();
        shortcutsDialogFragment.selectButton.setText(shortcutsDialogFragment.getString(R.string.selection, Integer.valueOf(selected), Integer.valueOf(total)));
    }

    @Override // com.google.android.datatransport.runtime.synchronization.SynchronizationGuard.CriticalSection
    public final Object execute() {
        return null;
    }

    @Override // com.google.android.gms.tasks.OnFailureListener
    public final void onFailure(Exception exc) {
        // Reached when LanguageIdTask's lookup fails; it logs and posts the empty runnable, so no
        // entity model is prepared for the text.
        LanguageIdTask languageIdTask = (LanguageIdTask) this.target;
        Objects.requireNonNull(languageIdTask);
        Log.w("universal_copy", "Unable to identify language", exc);
        EntityController.postEmpty(languageIdTask.owner);
    }

    @Override // app.text.clipboard.professionalcopy.billing.InAppPurchaseActivity.OnBooleanResult
    public final void onResult(boolean result) {
    }

    public CommitAndResultListener(Object target) {
        this.target = target;
    }

    @Override // androidx.core.view.inputmethod.InputConnectionCompat.OnCommitContentListener
    public boolean onCommitContent(InputContentInfoCompat inputContentInfo, int flags, Bundle opts) {
        Bundle bundle;
        InputContentInfo contentInfoFramework;
        View view = (View) this.target;
        int sdkInt = Build.VERSION.SDK_INT;
        // A URI permission is requested, and the framework InputContentInfo is put in a copy of
        // opts, only from API 25 and only when the read-grant flag is set. Otherwise opts passes
        // through unchanged, possibly null.
        if (sdkInt >= Build.VERSION_CODES.N_MR1 && (flags & InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0) {
            try {
                inputContentInfo.requestPermission();
                contentInfoFramework = (InputContentInfo) inputContentInfo.unwrap();
                if (opts == null) {
                    bundle = new Bundle();
                } else {
                    // Copying opts leaves the caller's Bundle unmodified when the extra is added.
                    bundle = new Bundle(opts);
                }
                bundle.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", contentInfoFramework);
            } catch (Exception e) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e);
                // If requestPermission or unwrap throws, the content is refused by returning
                // false.
                return false;
            }
        } else {
            bundle = opts;
        }
        // Wraps the content URI as a one-item ClipData, so it goes through the view's
        // receive-content path with source SOURCE_INPUT_METHOD.
        ClipData clipData = new ClipData(inputContentInfo.getDescription(), new ClipData.Item(inputContentInfo.getContentUri()));
        ContentInfoCompat.Builder builder;
        if (sdkInt >= Build.VERSION_CODES.S) {
            builder = new ContentInfoCompat.Builder(clipData, ContentInfoCompat.SOURCE_INPUT_METHOD);
        } else {
            builder = new ContentInfoCompat.Builder(clipData, ContentInfoCompat.SOURCE_INPUT_METHOD);
        }
        builder.setLinkUri(inputContentInfo.getLinkUri());
        builder.setExtras(bundle);
        // performReceiveContent returns the part the view did not consume, so true comes back only
        // when the view took all of it and the remainder is null.
        return ViewCompat.performReceiveContent(view, builder.build()) == null;
    }
}
