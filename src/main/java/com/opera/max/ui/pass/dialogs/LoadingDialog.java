/*
 * Non-cancelable blocking dialog that shows a rotating spinner and an optional message. The
 * message may be set at any time: setMessage stores it, and updateMessage copies it to the text
 * view only once that view exists, while onCreateView applies it right after inflating. The
 * message survives re-creation through the saved-state bundle under "mMessage", and both dismiss
 * paths stop the spinner animation.
 */
package com.opera.max.ui.pass.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.opera.max.R;
import com.opera.max.ui.packagequery.BlockableDialog;

public final class LoadingDialog extends BlockableDialog {
    private CharSequence message;
    private TextView messageView;
    private ImageView spinnerView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The user cannot cancel it, so callers must close it with dismiss or
        // dismissAllowingStateLoss.
        setCancelable(false);

        if (savedInstanceState != null) {
            message = savedInstanceState.getCharSequence("mMessage");
        }
    }

    public final LoadingDialog setMessage(CharSequence message) {
        this.message = message;
        updateMessage();
        return this;
    }

    @Override
    public final void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Nothing is saved for a null message, so onCreate then leaves the message null.
        if (message != null) {
            savedInstanceState.putCharSequence("mMessage", message);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.pass_loading_dialog, container, false);

        messageView = (TextView) rootView.findViewById(R.id.pass_loading_tips);
        spinnerView = (ImageView) rootView.findViewById(R.id.pass_loading_spinner);
        spinnerView.setImageLevel(8750);

        // The rotation animation is given a linear interpolator so the spinner turns at a constant
        // speed.
        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.loading_view_rotation);
        anim.setInterpolator(new LinearInterpolator());
        spinnerView.setAnimation(anim);

        updateMessage();
        return rootView;
    }

    private void updateMessage() {
        // A null message leaves whatever text the layout already has.
        if (message != null && messageView != null) {
            messageView.setText(message);
        }
    }

    @Override
    public final void dismiss() {
        super.dismiss();
        if (spinnerView != null) {
            spinnerView.clearAnimation();
        }
    }

    @Override
    public final void dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss();
        if (spinnerView != null) {
            spinnerView.clearAnimation();
        }
    }
}
