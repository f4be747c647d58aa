/*
 * Abstract frame for confirmation dialogs. onCreateView inflates a shared layout with a title, a
 * content area, a footer and OK/Cancel buttons, binds them, and asks the subclass for the content
 * view. Button clicks record a DialogResult and call finish, where the listener can keep the
 * dialog open by returning true. The title is saved with the instance state and shown only when
 * non-empty. Subclasses supply the content and release their views, and may opt into state-loss
 * dismissal, a visible footer or hidden buttons.
 */
package com.opera.max.ui.pass.dialogs;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.opera.max.R;
import com.opera.max.core.util.DeviceInfo;
import com.opera.max.ui.packagequery.BlockableDialog;

import java.lang.reflect.Constructor;

public abstract class ConfirmDialogBase extends BlockableDialog {
	private static final String TAG = ConfirmDialogBase.class.getSimpleName();
	private View rootView;
	@InjectView(R.id.title) TextView mTitleView;
	@InjectView(R.id.cancel) TextView mCancelBtn;
	@InjectView(R.id.ok) private TextView mOkBtn;
	private String title;
    public Bundle args;
	
	ResultListener listener;
	/**
	 * Starts as OUTSIDE_TOUCHED; only the two button handlers change it before calling finish.
	 */
	private DialogResult closeReason = DialogResult.OUTSIDE_TOUCHED;
	
	/**
	 * Builds a subclass by class name through its public no-argument constructor. It returns null
	 * when the class is missing, isn't a ConfirmDialogBase, lacks that constructor, or throws
	 * while being built, because every exception is swallowed.
	 */
	public static ConfirmDialogBase createDialog(String className) {
        ConfirmDialogBase resultDialog = null;
        try {
            Class<?> clazz = Class.forName(className);
            if (ConfirmDialogBase.class.isAssignableFrom(clazz)) {
                Constructor<?> constructor = clazz.getConstructor();
                constructor.setAccessible(true);
                resultDialog = (ConfirmDialogBase) constructor.newInstance();
            }
        } catch (Exception e) {
        }
		return resultDialog;
	}
	public final void setExtras(Bundle args) {
	    this.args = args;
	}
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.dialog_confirm_base, parent, false);
		ButterKnife.inject(this, rootView);
		ViewGroup contents = (ViewGroup) rootView.findViewById(R.id.content_layout);
		View contentView = createContentView(inflater, contents);
		// A subclass may attach its view while inflating, and adding a view that already has a
		// parent throws, so only a detached view is added.
		if (contentView.getParent() == null) {
			contents.addView(contentView);
		}
		View footer = rootView.findViewById(R.id.bottom_buttons);
		// When hidden, the footer is INVISIBLE rather than GONE, so it keeps its space in the
		// layout.
		footer.setVisibility(isFooterVisible() ? View.VISIBLE : View.INVISIBLE);
		return rootView;
	}
	
	@Override
    public void onStart() {
        super.onStart();
        
        Window window;
        // Falls back to the activity's window when the fragment has no dialog.
        if (getDialog() != null) {
            window = getDialog().getWindow();
        } else {
            window = getActivity().getWindow();
        }
        
        if (window != null) {
            int screenWidth = DeviceInfo.getScreenWidth();
            float propSize = 0.8f;
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(window.getAttributes());
            // The window takes 80% of the screen width; for example, a screen 1080 wide gives a
            // width of 864. All other attributes are copied unchanged.
            layoutParams.width = (int) (screenWidth * propSize);
            window.setAttributes(layoutParams);
        }
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restore the title saved in onSaveInstanceState.
		if (savedInstanceState != null) {
			title = savedInstanceState.getString("mTitle");
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("mTitle", title);
	}

	@Override
	public void onDestroyView() {
		// Subclass views are released before the framework tears the view down, and the base
		// bindings are cleared afterward.
		releaseViews();
		super.onDestroyView();
		ButterKnife.reset(this);
	}

	public final void setTitle(String title) {
		this.title = title;
		updateTitleView();
	}
	
	/**
	 * Subclasses return true to close with dismissAllowingStateLoss, which does not throw after
	 * the state has been saved.
	 */
	protected boolean shouldDismissAllowingStateLoss() {
		return false;
	}
	
	/**
	 * Call this only after onCreateView has bound the buttons; before that, the fields are null.
	 */
	public final void setOkText(String okText) {
		mOkBtn.setText(okText);
	}
	
	public final void setCancelText(String cancelText) {
		mCancelBtn.setText(cancelText);
	}
	
	public final void setListener(ResultListener listener) {
		this.listener = listener;
	}
	
	protected boolean isFooterVisible() {
    	return false;
    }
	
	@Override
	public void onResume() {
		super.onResume();
		// Applies a title that was set before the views existed.
		updateTitleView();
	}

	@OnClick(R.id.cancel)
	protected void onCancel() {
		closeReason = DialogResult.CANCEL_CLICKED;
		finish();
	}
	
	@OnClick(R.id.ok)
	protected void onOK() {
		closeReason = DialogResult.OK_CLICKED;
		finish();
	}
	
	protected final void finish() {
		// A listener that returns true keeps the dialog open. No dismiss is attempted when the
		// fragment has no fragment manager.
		if (listener == null || !listener.onResult(closeReason)) {
			if (getFragmentManager() != null) {
			    if (shouldDismissAllowingStateLoss()) {
			        super.dismissAllowingStateLoss();
			    } else {
			        super.dismiss();
			    }
			}
		}
	}
	
	private void updateTitleView() {
		boolean isEmpty = TextUtils.isEmpty(title);
		if (mTitleView != null) {
			// A null title and an empty one both hide the title view.
			mTitleView.setText(isEmpty ? "" : title);
			mTitleView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
		}
	}
	
	protected abstract void releaseViews();
	
	protected abstract View createContentView(LayoutInflater inflater, ViewGroup contentRoot);
	
	protected final void hideCancelButton() {
		if (mCancelBtn != null) {
			mCancelBtn.setVisibility(View.GONE);
		}
	}
	
	protected final void hideOkButton() {
		if (mOkBtn != null) {
			mOkBtn.setVisibility(View.GONE);
		}
	}
}
