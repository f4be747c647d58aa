/*
 * Confirm dialog holding one text field. setHint and setText may be called before or after the
 * view exists, because the stored values are reapplied when the content view is built. Pressing OK
 * passes the field's text to listener2, if one is set, and onStart focuses the field and shows the
 * keyboard.
 */
package com.opera.max.ui.pass.dialogs;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.opera.max.R;
import com.opera.max.core.util.ImeHandler;
import com.opera.max.core.util.ThreadUtils;

public final class InputDialog extends ConfirmDialogBase {
	EditText editText;
	
	private String hint;
	private String text;
	TextInputListener listener2;

	public final void setHint(String hint) {
		this.hint = hint;
		if (editText != null) {
			editText.setHint(this.hint);
		}
	}

	public final void setText(String text) {
		this.text = text;
		if (editText != null) {
			editText.setText(this.text);
			// Selects the whole text so that typing replaces it.
			editText.selectAll();
		}
	}

	@Override
	protected final View createContentView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.pass_input_dialog, container);
		this.editText = (EditText) view.findViewById(R.id.pass_input_dialog_edittext);

		setHint(hint);
		setText(text);
		
		super.listener = new ResultListener() {
			@Override
			public final boolean onResult(DialogResult which) {
				if (which == DialogResult.OK_CLICKED) {
					if (listener2 != null) {
						listener2.onTextEntered(editText.getText().toString());
					}
				}
				return false;
			}			
		};
		
		return view;
	}
	
	@Override
	protected final void releaseViews() {

	}

	@Override
	public final void onStart() {
		super.onStart();
		// Focusing and showing the keyboard are deferred through ThreadUtils.postOnMain rather
		// than run inside onStart.
		ThreadUtils.postOnMain(new Runnable() {
			@Override
			public final void run() {
				editText.requestFocus();
				ImeHandler.showKeyboard(editText);
			}
		});
	}
}
