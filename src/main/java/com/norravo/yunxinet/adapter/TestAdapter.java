/*
 * RecyclerView adapter that shows each Reply as a compact card with name, time, like count and
 * HTML content. The card layout is inflated once per holder, and onBindViewHolder fills it by
 * position from mDatas. Tapping the avatar opens MPersonalActivity with the Reply as an extra.
 * Tapping the whole card reports the view and its position to the listener set through
 * setOnitemClickListener, which must be set before the first card tap.
 */
package com.norravo.yunxinet.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norravo.yunxinet.R;
import com.norravo.yunxinet.activity.MPersonalActivity;
import com.norravo.yunxinet.entity.Reply;
import com.norravo.yunxinet.util.UrlImageGetter;
import com.norravo.yunxinet.view.CircleImageView;

import java.util.List;

public class TestAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private Context context;
    private LayoutInflater inflater;
    protected List<Reply> mDatas;
    private OnItemClickListener onItemClickListener;
    public TestAdapter(Context context, List<Reply> mDatas){
        this.context=context;
        this.mDatas=mDatas;
        inflater=LayoutInflater.from(context);

    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // There is only one row type, so viewType is ignored.
            return new ViewHolder(inflater.inflate(R.layout.item_topic_reply_simple,parent,false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Final so the avatar click listener can capture the Reply of this position.
        final Reply reply=mDatas.get(position);
        ((ViewHolder)holder).tvContent.setText(Html.fromHtml(reply.getContent(),new UrlImageGetter(context,((ViewHolder)holder).tvContent),null));
        ((ViewHolder)holder).tvZanCount.setText(reply.getLikes()+"赞");
        ((ViewHolder)holder).tvName.setText(reply.getRelusername());
        ((ViewHolder)holder).tvTime.setText(reply.getAddtime());
        // Avatar URL is the fixed host plus the reply's relative photo path, with the launcher
        // icon as the fallback on error.
        Glide.with(context)
                .load("http://www.app.example"+reply.getReluserphoto())
                .error(R.mipmap.ic_launcher)
                .into(((ViewHolder)holder).civPhoto);
        ((ViewHolder)holder).civPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context, MPersonalActivity.class);
                // putExtra accepts the Reply only because it is Serializable or Parcelable; the
                // opened activity reads it back under the key "reply".
                intent.putExtra("reply",reply);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // mDatas is the list passed in, held by reference, so changes made to it elsewhere show up
        // only after the matching notify call on this adapter.
        return mDatas.size();
    }

    private class ViewHolder extends RecyclerView.ViewHolder{

        CircleImageView civPhoto;
        TextView tvName;
        TextView tvContent;
        TextView tvZanCount;
        TextView tvCommitCount;
        TextView tvTime;
        public ViewHolder(View itemView) {
            super(itemView);
            tvContent=((TextView) itemView.findViewById(R.id.tv_item_simple_content));
            tvZanCount=((TextView) itemView.findViewById(R.id.tv_item_simple_zan));
            tvTime=((TextView) itemView.findViewById(R.id.tv_item_simple_time));
            tvCommitCount=((TextView) itemView.findViewById(R.id.tv_item_commit_count));
            civPhoto=((CircleImageView) itemView.findViewById(R.id.civ_item_topic_simple));
            tvName=((TextView) itemView.findViewById(R.id.tv_item_name));
            // The card listener is attached once when the holder is created. It reads
            // onItemClickListener and the holder's position only at tap time, so a recycled holder
            // reports the row it currently shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   onItemClickListener.onItemClick(itemView,getPosition());
                }
            });
        }
    }


    /**
     * Can be set or replaced at any time, since the card listener looks this field up on each tap.
     */
    public void setOnitemClickListener(OnItemClickListener onitemClickListener){
        this.onItemClickListener=onitemClickListener;
    }
    public interface  OnItemClickListener{
        void onItemClick(View v,int position);
    }
}
