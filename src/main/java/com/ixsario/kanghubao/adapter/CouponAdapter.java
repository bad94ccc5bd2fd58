/*
 * Fills coupon rows from the CouponModel items held by the base adapter, showing the value, the
 * minimum spend, the name with its validity days, and a state button. Rows are recycled, and the
 * holder is kept in the view's tag so the views are looked up once per inflated row. Taps on the
 * button go to the OnClickCouponListener with the row position and its model.
 */
package com.ixsario.kanghubao.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixsario.kanghubao.R;
import com.ixsario.kanghubao.model.CouponModel;

import java.util.List;

public class CouponAdapter extends SimpleBaseAdapter<CouponModel> {

    private LayoutInflater inflater;

    private Activity mActivity;

    /**
     * Receives button taps; it is called without a null check, so a null listener makes any tap
     * throw.
     */
    private OnClickCouponListener listener;

    public interface OnClickCouponListener {
        void couponClick(int index, CouponModel obj);
    }


    public CouponAdapter(Context context, Activity mActivity, OnClickCouponListener listener, List<CouponModel> list) {
        super(context,list);
        this.mActivity = mActivity;
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {

        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_coupon, viewGroup, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Values are joined into text as they are, without formatting; for example, iRequire 100
        // gives the rule text 满100使用.
        final CouponModel couponModel = allList.get(position);
//        优惠券价格
        holder.tvCouponMoney.setText(couponModel.iValue+"");
//        优惠券使用条件
        holder.tvCouponRule.setText("满"+couponModel.iRequire+"使用");
//        优惠券失效时间、规则
        holder.tvCouponTime.setText(couponModel.sName+"，即获取之日起"+couponModel.iEffectDays+"天有效");

        // Only iState 0 gets the first style; every other value, not just 1, falls to the second.
        if (couponModel.iState==0){
//           上架
            holder.btnLeft.setBackgroundResource(R.drawable.selector_coupon_get);
            holder.btnLeft.setText("上架");
        }else {
//            下架
            holder.btnLeft.setBackgroundResource(R.drawable.selector_coupon_no);
            holder.btnLeft.setText("下架");
        }

        // A new listener is set on every bind so a recycled button reports the current position
        // and model, not those of the row it showed before.
        holder.btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                listener.couponClick(position,couponModel);
            }
        });

        return convertView;
    }

    class ViewHolder {

        @BindView(R.id.tvCouponMoney)
        TextView tvCouponMoney;
        @BindView(R.id.tvCouponRule)
        TextView tvCouponRule;
        @BindView(R.id.tvCouponTime)
        TextView tvCouponTime;
        @BindView(R.id.btnLeft)
        Button btnLeft;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
