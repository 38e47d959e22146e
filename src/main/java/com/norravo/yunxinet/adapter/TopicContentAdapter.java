/*
 * RecyclerView adapter whose first row is a header inflated from topic_content and whose other
 * rows show Topic entries with title, like count and tags. getItemViewType marks position 0 as
 * type 1 and every later position as type 2, and onCreateViewHolder picks the holder from that
 * type. getItemCount adds one for the header. onBindViewHolder writes only to topic rows, leaving
 * the header as inflated, and a like tap only shows a toast.
 */
package com.norravo.yunxinet.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.norravo.yunxinet.R;
import com.norravo.yunxinet.entity.Topic;

import java.util.List;

public class TopicContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater;
    private Context context;
    protected List<Topic> mDatas;
    public TopicContentAdapter(Context context, List<Topic> mDatas){
        this.context=context;
        this.mDatas=mDatas;
        inflater=LayoutInflater.from(context);
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 comes from getItemViewType for position 0, so exactly one header holder is
        // created for the first row.
        if(viewType==1){
            return new HeaderViewHolder(inflater.inflate(R.layout.topic_content,parent,false));
        }else{
            return new mainViewHolder(inflater.inflate(R.layout.item_topic_normal,parent,false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder's class decides the row kind here, rather than position or view type.
        if(holder instanceof mainViewHolder){
            // position 0 is the header, so data items are shifted by one
            Topic topic=mDatas.get(position-1);
            ((mainViewHolder)holder).tvTitle.setText(topic.getTitle());
            ((mainViewHolder)holder).tvZan.setText(topic.getLikes()+"");
            // Tags are joined with a trailing comma: tags a and b give "关键字:a,b,". With no tags,
            // tvContent is cleared.
            if(topic.getTag()!=null&&topic.getTag().size()>0){
                String s="关键字:";
                for(int j=0;j<topic.getTag().size();j++){
                    s=s+topic.getTag().get(j)+",";
                }
                ((mainViewHolder)holder).tvContent.setText(s);
            }else{
                ((mainViewHolder)holder).tvContent.setText("");
            }
            ((mainViewHolder)holder).tvZan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shows a toast only; no request is made and the like count is not changed.
                    Toast.makeText(context,"已经点赞",Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With three topics, positions 0 to 3 exist: 0 is the header, and 1 to 3 show mDatas
        // entries 0 to 2.
        if(position==0){
            return 1;
        }else{
            return 2;
        }
    }

    @Override
    public int getItemCount() {
        // One more than the data size for the header, so an empty list still shows the header row.
        return mDatas.size()+1;
    }

    private class mainViewHolder extends RecyclerView.ViewHolder{
        TextView tvTitle;
        TextView tvContent;
        TextView tvfrom;
        TextView tvZan;
        TextView tvCommit;
        TextView tvShare;
        TextView tvjubao;
        /**
         * Only the title, content and like views are looked up; the other fields stay null, so
         * binding must not write to them.
         */
        public mainViewHolder(View itemView) {
            super(itemView);
            tvTitle=((TextView) itemView.findViewById(R.id.tv_item_topic_title));
            tvContent=((TextView) itemView.findViewById(R.id.tv_item_topic_content));
            tvZan=((TextView) itemView.findViewById(R.id.tv_item_topic_zan));

        }
    }

    /**
     * Holds the header row's text view, which onBindViewHolder leaves as inflated.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder{

        private TextView tvTopicContent;
        public HeaderViewHolder(View itemView) {
            super(itemView);
            tvTopicContent=((TextView) itemView.findViewById(R.id.tv_topic_content));
        }
    }
}
