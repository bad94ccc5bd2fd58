/*
 * Shows messages in a RecyclerView, one row per MsgModel, with each model's content parsed as a
 * JSON string again on every bind. Rows of type 0 show a circular avatar and the sender name.
 * Other types hide the avatar and show a fixed system label. Both name prefixes are coloured
 * through an HTML font tag that Html.fromHtml renders.
 */
package com.ixsario.kanghubao.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ixsario.kanghubao.R;
import com.ixsario.kanghubao.model.MsgModel;

import java.util.List;

import org.json.JSONObject;

public class MsgAdapter extends RecyclerView.Adapter<MsgAdapter.ViewHolder> {

    private List<MsgModel> mMsgList;
    private Context context;

    /**
     * Finds the two views once per inflated row, so later binds only set their content.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView ivMsgIcon;
        TextView tvMsgContent;

        public ViewHolder(View view) {
            super(view);
            ivMsgIcon = view.findViewById(R.id.ivMsgIcon);
            tvMsgContent = view.findViewById(R.id.tvMsgContent);
        }

    }

    /**
     * The list is held by reference, not copied, and the row count follows its size at each call.
     */
    public MsgAdapter(Context context,List<MsgModel> msgList) {
        mMsgList = msgList;
        this.context = context;
    }

    @Override
    public MsgAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.msg_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MsgAdapter.ViewHolder holder, final int position) {
        MsgModel msgModel = mMsgList.get(position);
        try {
            // content must hold iType and content; iType 0 also needs headimg and name. A parse
            // error or missing key blanks the row, so a reused row shows nothing of its last message.
            JSONObject jDetail=new JSONObject(msgModel.getContent());
            int iType=jDetail.getInt("iType");
            if (iType==0){
                holder.ivMsgIcon.setVisibility(View.VISIBLE);
                // The round launcher icon replaces the avatar if loading fails; circleCrop clips
                // the loaded image to a circle.
                Glide.with(context).load(jDetail.getString("headimg")).apply(new RequestOptions().error(R.mipmap.ic_launcher_round)).circleCrop().into(holder.ivMsgIcon);

                holder.tvMsgContent.setText(Html.fromHtml("<font color=\"#27cdde\">"+jDetail.getString("name")+"：</font>"+jDetail.getString("content")));
            }else {
                // INVISIBLE, unlike GONE, keeps the icon's layout space on rows without an avatar.
                holder.ivMsgIcon.setVisibility(View.INVISIBLE);
                holder.tvMsgContent.setText(Html.fromHtml("<font color=\"#27cdde\">系统消息："+"</font>"+jDetail.getString("content")));
            }

        }catch (Exception e){
            holder.ivMsgIcon.setVisibility(View.INVISIBLE);
            holder.tvMsgContent.setText("");
        }

    }

    @Override
    public int getItemCount() {
        return mMsgList.size();
    }
}
