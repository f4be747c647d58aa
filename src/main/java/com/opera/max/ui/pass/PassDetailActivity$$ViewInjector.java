/*
 * Binds the eight annotated view fields of PassDetailActivity to views looked up by id, and clears
 * them again. inject asks the ButterKnife finder for each id and writes the result into the field
 * of that name through InjectUtils.setMember on target.getClass(). reset writes null into the same
 * eight names. The ids, field names and order in both methods must stay in step with the
 * @InjectView fields, or a renamed field will be skipped.
 */
package com.opera.max.ui.pass;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.InjectUtils;

import com.opera.max.R;

public class PassDetailActivity$$ViewInjector {
  /**
   * Each lookup passes a description naming the field for the finder's use. The null check means a
   * field is written only when a view came back; otherwise it keeps its previous value. debug is
   * handed unchanged to every setMember call.
   */
  public static void inject(ButterKnife.Finder finder, final com.opera.max.ui.pass.PassDetailActivity target, Object source, boolean debug) {
    View view;
    view = finder.findRequiredView(source, R.id.scroll, "field 'mScrollView'");
    if (view != null) {
      InjectUtils.setMember(target, target.getClass(), "mScrollView", view, debug);
    }
    view = finder.findRequiredView(source, R.id.app_icon, "field 'mPackageIconView'");
    if (view != null) {
      InjectUtils.setMember(target, target.getClass(), "mPackageIconView", view, debug);
    }
    view = finder.findRequiredView(source, R.id.pass_title, "field 'mPassTitleTxt'");
    if (view != null) {
      InjectUtils.setMember(target, target.getClass(), "mPassTitleTxt", view, debug);
    }
    view = finder.findRequiredView(source, R.id.pass_price, "field 'mPassPriceTxt'");
    if (view != null) {
      InjectUtils.setMember(target, target.getClass(), "mPassPriceTxt", view, debug);
    }
    view = finder.findRequiredView(source, R.id.product_list, "field 'mProductContainer'");
    if (view != null) {
      InjectUtils.setMember(target, target.getClass(), "mProductContainer", view, debug);
    }
    view = finder.findRequiredView(source, R.id.pass_open_app, "field 'mOpenAppButton'");
    if (view != null) {
      InjectUtils.setMember(target, target.getClass(), "mOpenAppButton", view, debug);
    }
    view = finder.findRequiredView(source, R.id.buy_button, "field 'mBuyButton'");
    if (view != null) {
      InjectUtils.setMember(target, target.getClass(), "mBuyButton", view, debug);
    }
    // mPassEmptyView is the last binding. PassDetailActivity.onCreate injects before calling
    // loadPass, which then toggles this view against mScrollView.
    view = finder.findRequiredView(source, R.id.pass_detail_empty, "field 'mPassEmptyView'");
    if (view != null) {
      InjectUtils.setMember(target, target.getClass(), "mPassEmptyView", view, debug);
    }
  }

  /**
   * Undoes inject by writing null into all eight fields in the same order. It does no lookups and
   * needs no source, so afterwards the target holds no views through these fields.
   */
  public static void reset(com.opera.max.ui.pass.PassDetailActivity target, boolean debug) {
    InjectUtils.setMember(target, target.getClass(), "mScrollView", null, debug);
    InjectUtils.setMember(target, target.getClass(), "mPackageIconView", null, debug);
    InjectUtils.setMember(target, target.getClass(), "mPassTitleTxt", null, debug);
    InjectUtils.setMember(target, target.getClass(), "mPassPriceTxt", null, debug);
    InjectUtils.setMember(target, target.getClass(), "mProductContainer", null, debug);
    InjectUtils.setMember(target, target.getClass(), "mOpenAppButton", null, debug);
    InjectUtils.setMember(target, target.getClass(), "mBuyButton", null, debug);
    InjectUtils.setMember(target, target.getClass(), "mPassEmptyView", null, debug);
  }
}
