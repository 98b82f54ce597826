/*
 * Shows a purchase offer as a dialog with a buy button, a not-now button and an optional
 * remote-config message. Each button stores the matching caller-supplied listener as pending and
 * dismisses the dialog. onDismiss then runs that listener with a null view and clears it, so the
 * chosen action happens only after the dialog is gone. If the caller left a listener null, the
 * dialog just closes.
 */
package app.text.clipboard.professionalcopy.billing;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.button.MaterialButton;

import copy.text.clipboard.professionalcopy.R;

import app.text.clipboard.professionalcopy.Utils;

public class UCPlusInterstitial extends DialogFragment {

    public final String remoteConfigText;

    public View.OnClickListener onBuyListener;
    public View.OnClickListener pendingClickListener;
    public View.OnClickListener onNotNowListener;


    public UCPlusInterstitial(String remoteConfigText) {
        // Back presses and outside touches do not close it; only the two buttons do.
        setCancelable(false);
        this.remoteConfigText = remoteConfigText;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Cleared on each view creation so an earlier choice is not replayed on this display.
        pendingClickListener = null;
        View v = inflater.inflate(R.layout.uc_plus_interstitial_dialog, container, false);

        MaterialButton purchaseUCPlus = v.findViewById(R.id.uc_plus_buy_button);
        purchaseUCPlus.setOnClickListener(new BuyClickListener());

        MaterialButton notNowUCPlus = v.findViewById(R.id.uc_plus_not_now);
        notNowUCPlus.setOnClickListener(new NotNowClickListener());

        // configure remote config text
        if (null != remoteConfigText && !"".equals(remoteConfigText.trim())) {
            TextView rcText = v.findViewById(R.id.ad_remote_config_text);
            rcText.setText(remoteConfigText);
            rcText.setVisibility(View.VISIBLE);
        }

        return v;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (pendingClickListener != null) {
            // The listener receives a null view, so it must not use its argument.
            pendingClickListener.onClick(null);
            pendingClickListener = null;
        }
    }

    @Override
    public int getTheme() {
        return R.style.OnboardingTheme;
    }

    public class BuyClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
                // Only the buy choice is logged.
                Utils.logEvent(getActivity().getApplication(), "UC_INTERSTITIAL", "BUY_UC_PLUS_CLICK");
                pendingClickListener = onBuyListener;
                dismiss();
        }
    }

    public class NotNowClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            pendingClickListener = onNotNowListener;
            dismiss();
        }
    }

}
