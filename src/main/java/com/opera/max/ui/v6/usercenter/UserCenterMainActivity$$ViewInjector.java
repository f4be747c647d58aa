/*
 * Binds the views of UserCenterMainActivity's layout to its fields and wires their click handlers,
 * then clears those bindings again. inject looks up each view by resource id through the supplied
 * ButterKnife.Finder and hands it to InjectUtils.setMember together with the field name as a
 * string. For clickable views it also attaches a listener that calls back into the activity. reset
 * passes null for the same twelve names, so both methods must list the same fields.
 */
package com.opera.max.ui.v6.usercenter;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.InjectUtils;
import butterknife.internal.DebouncingOnClickListener;

import com.opera.max.R;

public class UserCenterMainActivity$$ViewInjector
{
    /**
     * Each found view is stored under a literal field name, so renaming a field in
     * UserCenterMainActivity means changing its string here too. The description text is what
     * ButterKnife reports if the view is absent from the layout. The view flag is passed unchanged
     * to every setMember call.
     */
    public static void inject(ButterKnife.Finder finder, final UserCenterMainActivity activity, Object source, boolean view)
    {
        Object obj;
        // A null lookup result skips setMember, so that field keeps whatever value it already had.
        obj = finder.findRequiredView(source, R.id.phone, "field 'mPhone'");
        if(obj != null)
            InjectUtils.setMember(activity, activity.getClass(), "mPhone", obj, view);
        // This view is both stored in a field and given a click handler, and the handler is
        // attached only when the lookup succeeded.
        obj = finder.findRequiredView(source, R.id.phone_clear, "field 'mPhoneClear' and method 'onClickClearPhone'");
        if(obj != null) {
	        InjectUtils.setMember(activity, activity.getClass(), "mPhoneClear", obj, view);
	        ((View) (obj)).setOnClickListener(new DebouncingOnClickListener() {

	            @Override
	            public final void doClick(View view1)
	            {
	                // The clicked view argument is ignored; the handler only forwards to the
	                // activity method named in the description string above.
	                activity.onClickClearPhone();
	            }
	        });
        }
        obj = finder.findRequiredView(source, R.id.sendsms_container, "field 'mSendsmsContainer'");
        if(obj != null)
        	InjectUtils.setMember(activity, activity.getClass(), "mSendsmsContainer", obj, view);
        obj = finder.findRequiredView(source, R.id.sendsms, "field 'mSendsms' and method 'onClickSendsms'");
        if(obj != null) {
	        InjectUtils.setMember(activity, activity.getClass(), "mSendsms", obj, view);
	        ((View) (obj)).setOnClickListener(new DebouncingOnClickListener() {

	            @Override
	            public final void doClick(View view1)
	            {
	                activity.onClickSendsms();
	            }
	        });
        }
        obj = finder.findRequiredView(source, R.id.code, "field 'mCode'");
        if(obj != null)
        	InjectUtils.setMember(activity, activity.getClass(), "mCode", obj, view);
        obj = finder.findRequiredView(source, R.id.password, "field 'mPassword'");
        if(obj != null)
        	InjectUtils.setMember(activity, activity.getClass(), "mPassword", obj, view);
        obj = finder.findRequiredView(source, R.id.pwd_visible, "field 'mPwdVisible' and method 'onClickPwdVisible'");
        if(obj != null) {
	        InjectUtils.setMember(activity, activity.getClass(), "mPwdVisible", obj, view);
	        ((View) (obj)).setOnClickListener(new DebouncingOnClickListener() {

	            @Override
	            public final void doClick(View view1)
	            {
	                activity.onClickPwdVisible();
	            }
	        });
        }
        obj = finder.findRequiredView(source, R.id.button, "field 'mButton' and method 'onClickButton'");
        if(obj != null) {
	        InjectUtils.setMember(activity, activity.getClass(), "mButton", obj, view);
	        ((View) (obj)).setOnClickListener(new DebouncingOnClickListener() {

	            @Override
	            public final void doClick(View view1)
	            {
	                activity.onClickButton();
	            }
	        });
        }
        obj = finder.findRequiredView(source, R.id.reset_pwd, "field 'mResetPwd' and method 'onClickResetPwd'");
        if(obj != null) {
	        InjectUtils.setMember(activity, activity.getClass(), "mResetPwd", obj, view);
	        ((View) (obj)).setOnClickListener(new DebouncingOnClickListener() {

	            @Override
	            public final void doClick(View view1)
	            {
	                activity.onClickResetPwd();
	            }
	        });
        }
        obj = finder.findRequiredView(source, R.id.loading, "field 'mLoadingView'");
        if(obj != null)
        	InjectUtils.setMember(activity, activity.getClass(), "mLoadingView", obj, view);
        obj = finder.findRequiredView(source, R.id.loading_img, "field 'mLoadingImg'");
        if(obj != null)
        	InjectUtils.setMember(activity, activity.getClass(), "mLoadingImg", obj, view);
        obj = finder.findRequiredView(source, R.id.loading_txt, "field 'mLoadingText'");
        if(obj != null)
        	InjectUtils.setMember(activity, activity.getClass(), "mLoadingText", obj, view);
    }

    /**
     * Undoes inject by storing null into each of the twelve fields, in the same order. Click
     * listeners set by inject are not removed here; only the activity's references to the views
     * are cleared.
     */
    public static void reset(UserCenterMainActivity activity, boolean view)
    {
        InjectUtils.setMember(activity, activity.getClass(), "mPhone", null, view);
        InjectUtils.setMember(activity, activity.getClass(), "mPhoneClear", null, view);
        InjectUtils.setMember(activity, activity.getClass(), "mSendsmsContainer", null, view);
        InjectUtils.setMember(activity, activity.getClass(), "mSendsms", null, view);
        InjectUtils.setMember(activity, activity.getClass(), "mCode", null, view);
        InjectUtils.setMember(activity, activity.getClass(), "mPassword", null, view);
        InjectUtils.setMember(activity, activity.getClass(), "mPwdVisible", null, view);
        InjectUtils.setMember(activity, activity.getClass(), "mButton", null, view);
        InjectUtils.setMember(activity, activity.getClass(), "mResetPwd", null, view);
        InjectUtils.setMember(activity, activity.getClass(), "mLoadingView", null, view);
        InjectUtils.setMember(activity, activity.getClass(), "mLoadingImg", null, view);
        InjectUtils.setMember(activity, activity.getClass(), "mLoadingText", null, view);
    }
}
