/*
 * Binds two views of DrarinoPassStoreActivity by reflection. inject looks up the list and main
 * container by resource id through the Finder and writes them into mList and mMainContainer. reset
 * writes null back into both fields.
 */
package com.opera.max.ui.pass;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.InjectUtils;

import com.opera.max.R;

public class DrarinoPassStoreActivity$$ViewInjector
{
    public static void inject(ButterKnife.Finder finder, DrarinoPassStoreActivity target, Object source, boolean checked)
    {
        View view;
        view = finder.findRequiredView(source, R.id.pass_store_list, "field 'mList'");
        // Each field is set only when a view comes back non-null, and the checked flag is passed
        // through to InjectUtils unchanged.
        if (view != null) InjectUtils.setMember(target, target.getClass(), "mList", view, checked);

        view = finder.findRequiredView(source, R.id.pass_store_main, "field 'mMainContainer'");
        if (view != null) InjectUtils.setMember(target, target.getClass(), "mMainContainer", view, checked);


    }

    public static void reset(DrarinoPassStoreActivity target, boolean checked)
    {
        InjectUtils.setMember(target, target.getClass(), "mList", null, checked);
        InjectUtils.setMember(target, target.getClass(), "mMainContainer", null, checked);
    }
}
