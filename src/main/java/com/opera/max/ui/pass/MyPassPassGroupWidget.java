/*
 * Shows one pass group as a card: a vertical list of pass rows and a single action button, chosen
 * from use, open-app and install-app. bind records the group, builds a PackageFilter from its
 * primary entry, matches the rows to the passes by reusing them or pulling them from
 * PassWidgetPool, then calls updateButtons. An AppChangeListener created in onFinishInflate is
 * registered while the widget is attached; it applies app usage data to the filter and refreshes
 * the buttons. On detach the rows go back to the pool and the container is emptied. Button and row
 * taps go to a PassEventListener.
 */
package com.opera.max.ui.pass;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.opera.max.R;
import com.opera.max.core.update.Pass;
import com.opera.max.core.update.PackageFilter;
import com.opera.max.core.update.PassGroup;
import com.opera.max.core.util.ViewUtils;
import com.opera.max.core.web.AppChangeListener;
import com.opera.max.core.web.ApplicationManager;
import com.opera.max.core.web.VpnHelper;

import java.util.ArrayList;
import java.util.List;

public class MyPassPassGroupWidget extends FrameLayout {

    /**
     * Inflates without attaching to parent; border is a drawable resource id set as the background
     * of the content view.
     */
    public static MyPassPassGroupWidget create(Context context, ViewGroup parent, int border) {
        MyPassPassGroupWidget widget = (MyPassPassGroupWidget) LayoutInflater.from(context).inflate(R.layout.my_pass_pass_group_item,
                parent, false);

        ViewUtils.setBackgroundResource(widget.findViewById(R.id.pass_info_content), border);
        return widget;
    }

    public MyPassPassGroupWidget(Context context) {
        super(context);
    }

    public MyPassPassGroupWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyPassPassGroupWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @InjectView(R.id.pass_info_pass_entry_container)
    private LinearLayout mPassesContainer;

    @InjectView(R.id.pass_info_open_button)
    private TextView mOpenAppButton;

    @InjectView(R.id.pass_info_use_button)
    private TextView mUseImmediateButton;

    @InjectView(R.id.pass_info_install_button)
    private TextView mInstallAppButton;

    /**
     * Created in onFinishInflate, so it stays null for a widget built by a constructor and never
     * inflated; attach and detach both check for that.
     */
    private AppChangeListener appManagerListener;

    /**
     * Null until bind runs. updateButtons reads appList.packages, so it needs bind first.
     */
    PackageFilter appList;

    PassGroup pass;
    boolean inUse;

    PassEventListener clickListener;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        ButterKnife.inject(this);
        getContext();
        appManagerListener = new AppChangeListener() {

            @Override
            public final void onAppChanged(ApplicationManager applicationManager) {
                // A non-null appList means bind has run, so pass is set before updateButtons reads
                // it.
                if (appList != null) {
                    appList.applyState(applicationManager.getUsageData());
                    updateButtons(inUse);
                }
            }

        };
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (appManagerListener != null) {
            appManagerListener.register();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (appManagerListener != null) {
            appManagerListener.unregister();
        }

        // Returns every row to the pool before removeAllViews. The cast requires that the
        // container hold only MyPassPassInfoWidget children.
        for (int i = 0; i < mPassesContainer.getChildCount(); ++i) {
            View child = mPassesContainer.getChildAt(i);
            PassWidgetPool.getInstance().releaseWidget((MyPassPassInfoWidget) child);
        }
        mPassesContainer.removeAllViews();
    }

    /**
     * Shows one button only: use for a group whose source has a limit, open-app when the package
     * list is non-empty, and install-app otherwise. The use and open labels switch to their "used"
     * form only when inUse is true and the VPN is both enabled and in direct mode. The visible
     * button is enabled only while the group has a selected pass.
     */
    final void updateButtons(boolean inUse) {
        if (pass.source.hasLimit) {
            mUseImmediateButton.setVisibility(View.VISIBLE);
            if (inUse && VpnHelper.isVpnEnabled(getContext()) && VpnHelper.isVpnDirectMode(getContext())) {
                mUseImmediateButton.setText(R.string.pass_used_immediate);
            } else {
                mUseImmediateButton.setText(R.string.pass_use_immediate);
            }

            if (pass.selected != null) {
                mUseImmediateButton.setEnabled(true);
            } else {
                mUseImmediateButton.setEnabled(false);
            }
            mOpenAppButton.setVisibility(View.GONE);
            mInstallAppButton.setVisibility(View.GONE);
        } else if (!appList.packages.isEmpty()) {
            mUseImmediateButton.setVisibility(View.GONE);
            mOpenAppButton.setVisibility(View.VISIBLE);
            if (inUse && VpnHelper.isVpnEnabled(getContext()) && VpnHelper.isVpnDirectMode(getContext())) {
                mOpenAppButton.setText(R.string.pass_used_open_app);
            } else {
                mOpenAppButton.setText(R.string.pass_open_app);
            }
            if (pass.selected != null) {
                mOpenAppButton.setEnabled(true);
            } else {
                mOpenAppButton.setEnabled(false);
            }
            mInstallAppButton.setVisibility(View.GONE);
        } else { // install app
            mUseImmediateButton.setVisibility(View.GONE);
            mOpenAppButton.setVisibility(View.GONE);
            mInstallAppButton.setVisibility(View.VISIBLE);
            if (pass.selected != null) {
                mInstallAppButton.setEnabled(true);
            } else {
                mInstallAppButton.setEnabled(false);
            }
        }
    }

    /**
     * The rows shown are the selected pass first, if any, then every pass in pass.passes unless
     * detail is set. With a selection and 3 passes in the group, a non-detail bind shows 4 rows
     * and a detail bind shows 1.
     */
    public final void bind(PassGroup group, boolean detail, boolean inUse) {
        this.pass = group;
        this.inUse = inUse;
        // A new filter on each bind. Its state is only applied when the app listener fires.
        this.appList = new PackageFilter(pass.getPrimary());

        Pass selected = pass.selected;
        List<Pass> passes = new ArrayList<Pass>();

        if (selected != null) {
            passes.add(selected);
        }

        if (!detail) {
            passes.addAll(pass.passes);
        }

        int currentChild = mPassesContainer.getChildCount();

        // Removes surplus rows from the front and returns each to the pool until the count
        // matches; the remaining rows are rebound in place. For example, 5 rows and 2 passes
        // removes 3 rows and reuses 2.
        while (currentChild > passes.size()) {
            View child = mPassesContainer.getChildAt(0);
            mPassesContainer.removeView(child);

            if (child instanceof MyPassPassInfoWidget) {
                PassWidgetPool.getInstance().releaseWidget((MyPassPassInfoWidget) child);
            }
            currentChild--;
        }

        for (int i = 0; i < passes.size(); i++) {
            MyPassPassInfoWidget widget;
            Pass pass = passes.get(i);
            // Rows within the surviving count are reused. The rest come from the pool, or from a
            // new inflation when the pool returns null, and are appended at full width and wrapped
            // height.
            if (i < currentChild) {
                widget = (MyPassPassInfoWidget) mPassesContainer.getChildAt(i);
            } else {
                widget = PassWidgetPool.getInstance().obtainWidget(mPassesContainer);
                if (widget == null) {
                    widget = MyPassPassInfoWidget.inflate(getContext(), mPassesContainer);
                }

                mPassesContainer.addView(widget, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
            
            // In detail mode every row gets true and NONE. Otherwise the selected pass, matched by
            // reference, gets true and ACTIVED; with no selection the first row gets false and
            // ACTIVING; all other rows get false and NONE.
            if (detail) {
                widget.bindPass(pass, true, PassState.NONE);
            } else if (pass == selected) {
                widget.bindPass(pass, true, PassState.ACTIVED);
            } else if (selected == null && i == 0) {
                widget.bindPass(pass, false, PassState.ACTIVING);
            } else {
                widget.bindPass(pass, false, PassState.NONE);
            }

            // The local pass shadows the field, so the qualified this.pass is used. Every row
            // reports the group's primary entry, and it is read at tap time, so a later bind
            // changes what earlier rows report.
            widget.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onActivated(MyPassPassGroupWidget.this.pass.getPrimary());
                    }
                }
            });
        }

        // Runs last, so the buttons reflect the group and flag just stored.
        updateButtons(this.inUse);
    }

    /**
     * An overload, not an override, of View.setOnClickListener; button and row events go to this
     * listener.
     */
    public void setOnClickListener(PassEventListener onClickListener) {
        this.clickListener = onClickListener;
    }

    @OnClick({
            R.id.pass_info_open_button,
            R.id.pass_info_install_button,
            R.id.pass_info_use_button,
            R.id.pass_info_add_pass,
    })
    public void onClick(View view) {
        // Each id maps to a different listener callback. The use button calls onRefreshed with no
        // argument; the others pass the group's primary entry.
        switch (view.getId()) {
            case R.id.pass_info_open_button:
                if (clickListener != null) {
                    clickListener.onRemoved(pass.getPrimary());
                }
                break;

            case R.id.pass_info_install_button:
                if (clickListener != null) {
                    clickListener.onAdded(pass.getPrimary());
                }
                break;

            case R.id.pass_info_use_button:
                if (clickListener != null) {
                    pass.getPrimary();
                    clickListener.onRefreshed();
                }
                break;

            case R.id.pass_info_add_pass:
                if (clickListener != null) {
                    clickListener.onExpired(pass.getPrimary());
                }
                break;

            default:
                break;
        }
    }

}
