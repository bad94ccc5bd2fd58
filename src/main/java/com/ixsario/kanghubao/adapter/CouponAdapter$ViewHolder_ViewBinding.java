/*
 * Connects a CouponAdapter.ViewHolder to the views of one coupon row. The constructor looks up
 * four views by id and stores them in the holder, and unbind clears them again; unbind may run
 * only once.
 */
package com.ixsario.kanghubao.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixsario.kanghubao.R;

public class CouponAdapter$ViewHolder_ViewBinding implements Unbinder {
  private CouponAdapter.ViewHolder target;

  /**
   * Each lookup throws at once if the id is absent or the view has another type, so the row layout
   * must define all four.
   */
  public CouponAdapter$ViewHolder_ViewBinding(CouponAdapter.ViewHolder target, View source) {
    this.target = target;

    target.tvCouponMoney = Utils.findRequiredViewAsType(source, R.id.tvCouponMoney, "field 'tvCouponMoney'", TextView.class);
    target.tvCouponRule = Utils.findRequiredViewAsType(source, R.id.tvCouponRule, "field 'tvCouponRule'", TextView.class);
    target.tvCouponTime = Utils.findRequiredViewAsType(source, R.id.tvCouponTime, "field 'tvCouponTime'", TextView.class);
    target.btnLeft = Utils.findRequiredViewAsType(source, R.id.btnLeft, "field 'btnLeft'", Button.class);
  }

  @Override
  public void unbind() {
    CouponAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is nulled before the fields are cleared, so a second unbind sees null and throws.
    this.target = null;

    target.tvCouponMoney = null;
    target.tvCouponRule = null;
    target.tvCouponTime = null;
    target.btnLeft = null;
  }
}
