/*
 * Fills goods rows from GoodModel items with the name, introduction, price, a picture and an
 * action label whose text, colour and background follow the item's state. As in the coupon list,
 * rows are recycled through a holder kept in the view's tag. Taps on the label go to
 * GoodsOnClickListener with the position and model. The image is centre-cropped and then rounded
 * with a 10 dp radius converted to pixels through the activity's display metrics, so a density of
 * 3 gives 30 px.
 */
package com.ixsario.kanghubao.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.ixsario.kanghubao.R;
import com.ixsario.kanghubao.model.GoodModel;

import java.util.List;

public class GoodsAdapter extends SimpleBaseAdapter<GoodModel> {

    private LayoutInflater inflater;

    private Activity mActivity;

    private GoodsOnClickListener listener;

    public interface GoodsOnClickListener {
        void goodsAction(int index,GoodModel obj);
    }


    public GoodsAdapter(Context context, Activity mActivity, GoodsOnClickListener listener, List<GoodModel> list) {
        super(context,list);
        this.mActivity = mActivity;
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {

        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_goods, viewGroup, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The price is the currency sign joined to dPrice as Java prints it, with no rounding or
        // padding applied here.
        final GoodModel goodModel = allList.get(position);
//        商品名称
        holder.tvGoodsName.setText(goodModel.sName);
//        商品介绍
        holder.tvGoodsSpec.setText(goodModel.sIntroduce);

//        商品价格
        holder.tvGoodsPrice.setText("¥"+goodModel.dPrice);

        // Only iState 1 gets the first label and colours; any other value shows the second.
        // CouponAdapter instead tests its state for 0.
        if (goodModel.iState==1){
//           下架
            holder.tvAction.setText("下架");
            holder.tvAction.setTextColor(0xff80CDBD);
            holder.tvAction.setBackgroundResource(R.drawable.selector_xj);
        }else {
//            上架
            holder.tvAction.setText("上架");
            holder.tvAction.setTextColor(Color.WHITE);
            holder.tvAction.setBackgroundResource(R.drawable.selector_sj);
        }
        //图片加载同时设置圆角
        Glide.with(context).load(goodModel.sImage).transform(new CenterCrop(), new RoundedCorners((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, mActivity.getResources().getDisplayMetrics()))).into(holder.ivGoodsIcon);

        // The listener is replaced on every bind so a reused row reports its current item; a null
        // listener makes the tap throw.
        holder.tvAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                listener.goodsAction(position,goodModel);
            }
        });

        return convertView;
    }

    class ViewHolder {
        @BindView(R.id.tvAction)
        TextView tvAction;
        @BindView(R.id.ivGoodsIcon)
        ImageView ivGoodsIcon;
        @BindView(R.id.tvGoodsName)
        TextView tvGoodsName;
        @BindView(R.id.tvGoodsSpec)
        TextView tvGoodsSpec;
        @BindView(R.id.tvGoodsPrice)
        TextView tvGoodsPrice;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
