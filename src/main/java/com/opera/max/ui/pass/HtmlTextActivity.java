/*
 * Base screen that shows HTML supplied by a subclass as styled text in the faq_content view, with
 * link taps handled by SafeLinkMovementMethod; subclasses only provide getHtml.
 */
package com.opera.max.ui.pass;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.opera.max.ui.base.SafeLinkMovementMethod;
import com.drarino.pass.R;

import java.io.IOException;

public abstract class HtmlTextActivity extends PassBaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.drarino_activity_pass_faq);

		try {
			String html = getHtml();
			if (html != null) {
				TextView contentView = (TextView)findViewById(R.id.faq_content);
				contentView.setText(Html.fromHtml(html));
				contentView.setMovementMethod(SafeLinkMovementMethod.getInstance());
			}
		} catch (Exception e) {
			// the content stays empty when the text cannot be loaded
		}
	}

	/**
	 * Called on each onCreate; a thrown exception or a null return both leave the text view
	 * unchanged.
	 */
	protected abstract String getHtml() throws IOException;
}
