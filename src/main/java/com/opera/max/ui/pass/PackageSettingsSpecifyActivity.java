/*
 * Hosts one of two settings fragments for a slot id taken from the launching intent. A FRAG_TYPE
 * of 100, which is also the default when the extra is absent, gives PackageSettingsFragment. Any
 * other value gives the inquiry fragment, with its inquiry-code option taken from the intent. Back
 * presses close the screen only when the fragment allows it.
 */
package com.opera.max.ui.pass;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;

import com.opera.max.ui.v2.SpecifyFragment;

public class PackageSettingsSpecifyActivity extends
        FragmentHostActivity {

	private SpecifyFragment fragment;
	private int slotId ;
	private int fragType ;

    @Override
    protected final Fragment createFragment(Bundle savedState) {
    	container.setBackgroundColor(Color.WHITE);
    	slotId = getIntent().getIntExtra("SLOT_ID", 0);
    	// An intent value of -1 falls back to the id saved under "SLOG_ID" by onSaveInstanceState.
    	if(slotId == -1 )
    		slotId = savedState.getInt("SLOG_ID");
    	
    	fragType = getIntent().getIntExtra("FRAG_TYPE", 100);
    	if(fragType == 100)
    		fragment = new PackageSettingsFragment(slotId);
    	else {
			PackageSettingsInquiryFragment tempInquiryFragment 
									= new PackageSettingsInquiryFragment(slotId);
			tempInquiryFragment.setShowInquiryCodeSetting(
					getIntent().getBooleanExtra("SHOW_INQUIRY_CODE_SETTING", false));
									
    		fragment = tempInquiryFragment;
    	}
        return fragment;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	outState.putInt("SLOG_ID", slotId);
    }
    @Override
    protected final void handleBack() {
        // When canExit returns false, the back press is swallowed.
        if (fragment.canExit()) {
            super.handleBack();
        }
    }

	
}
