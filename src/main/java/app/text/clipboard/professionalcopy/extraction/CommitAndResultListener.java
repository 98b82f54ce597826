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

/**
 * One class serving several callbacks. What target must be depends on which callback fires: a
 * ShortcutsDialogFragment, a LanguageIdTask or a View. Using the wrong one throws
 * ClassCastException.
 */
public final class CommitAndResultListener implements OnFailureListener, SynchronizationGuard.CriticalSection,
        InputConnectionCompat.OnCommitContentListener, InAppPurchaseActivity.OnBooleanResult, Observer {
    public final Object target;

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        ShortcutsDialogFragment shortcutsDialogFragment = (ShortcutsDialogFragment) this.target;
        Pair pair = (Pair) obj;
        Objects.requireNonNull(shortcutsDialogFragment);
        int intValue = ((Integer) pair.first).intValue();
        int intValue2 = ((Integer) pair.second).intValue();
        shortcutsDialogFragment.selectButton.setText(shortcutsDialogFragment.getString(R.string.selection, Integer.valueOf(intValue), Integer.valueOf(intValue2)));
    }

    @Override // com.google.android.datatransport.runtime.synchronization.SynchronizationGuard.CriticalSection
    public final Object execute() {
        return null;
    }

    @Override // com.google.android.gms.tasks.OnFailureListener
    public final void onFailure(Exception exc) {
        LanguageIdTask languageIdTask = (LanguageIdTask) this.target;
        Objects.requireNonNull(languageIdTask);
        Log.w("universal_copy", "Unable to identify language", exc);
        EntityController.postEmpty(languageIdTask.owner);
    }

    @Override // app.text.clipboard.professionalcopy.billing.InAppPurchaseActivity.OnBooleanResult
    public final void onResult(boolean z) {
    }

    public CommitAndResultListener(Object obj) {
        this.target = obj;
    }

    @Override // androidx.core.view.inputmethod.InputConnectionCompat.OnCommitContentListener
    public boolean onCommitContent(InputContentInfoCompat inputContentInfo, int flags, Bundle opts) {
        Bundle bundle;
        InputContentInfo contentInfoFramework;
        View view = (View) this.target;
        int i = Build.VERSION.SDK_INT;
        // flag 1: the IME grants read permission on the content URI
        if (i >= 25 && (flags & 1) != 0) {
            try {
                inputContentInfo.requestPermission();
                contentInfoFramework = (InputContentInfo) inputContentInfo.unwrap();
                // A copy is made so the caller's opts bundle is never changed.
                if (opts == null) {
                    bundle = new Bundle();
                } else {
                    bundle = new Bundle(opts);
                }
                // Stores the framework InputContentInfo under androidx's extra key so receivers
                // can reach it.
                bundle.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", contentInfoFramework);
            } catch (Exception e) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e);
                return false;
            }
        } else {
            bundle = opts;
        }
        ClipData clipDataClipData = new ClipData(inputContentInfo.getDescription(), new ClipData.Item(inputContentInfo.getContentUri()));
        ContentInfoCompat.Builder builder;
        if (i >= 31) {
            // Source 2 is ContentInfoCompat.SOURCE_INPUT_METHOD.
            builder = new ContentInfoCompat.Builder(clipDataClipData, 2);
        } else {
            builder = new ContentInfoCompat.Builder(clipDataClipData, 2);
        }
        builder.setLinkUri(inputContentInfo.getLinkUri());
        builder.setExtras(bundle);
        // performReceiveContent returns whatever was not consumed. Null means everything was
        // taken, which is reported as success.
        return ViewCompat.performReceiveContent(view, builder.build()) == null;
    }
}
