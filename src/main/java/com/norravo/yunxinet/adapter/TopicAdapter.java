/*
 * Binds Topic entries into plain list rows showing the title, likes with "点赞", replies with "评论"
 * and the joined tags. Rows are recycled through a ViewHolder stored as the view tag, and each
 * field is rewritten on every bind.
 */
package com.norravo.yunxinet.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norravo.yunxinet.R;
import com.norravo.yunxinet.entity.Topic;

import java.util.List;

public class TopicAdapter extends LocalBaseAdapter {
    /**
     * Taken from getData() after the base constructor has run; getView reads rows from it by
     * index.
     */
    private List<Topic> topics=getData();
    public TopicAdapter(Context context, List data) {
        super(context,data);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder vh;
        // Only a null view is inflated; otherwise the tag's holder is reused, so no stale values
        // survive because every field is set below.
        if(view==null){
            vh=new ViewHolder();
            view=getLayoutInflator().inflate(R.layout.item_topic_normal,viewGroup,false);
            vh.tvTitle=((TextView) view.findViewById(R.id.tv_item_topic_title));
            vh.tvContent=((TextView) view.findViewById(R.id.tv_item_topic_content));
            vh.tvZan=((TextView) view.findViewById(R.id.tv_item_topic_zan));
            vh.tvCommit=((TextView) view.findViewById(R.id.tv_commit_count));
            view.setTag(vh);
        }else{
            vh= (ViewHolder) view.getTag();
        }
        Topic topic=topics.get(i);
        vh.tvTitle.setText(topic.getTitle());
        // Counts are shown with a suffix, e.g. 5 likes and 2 replies give "5点赞" and "2评论".
        vh.tvZan.setText(topic.getLikes()+"点赞");
        vh.tvCommit.setText(topic.getReplycount()+"评论");
        // Tags are joined with a trailing comma: tags a and b give "关键字:a,b,". With no tags,
        // tvContent is cleared.
        if(topic.getTag()!=null&&topic.getTag().size()>0){
            String s="关键字:";
            for(int j=0;j<topic.getTag().size();j++){
                s=s+topic.getTag().get(j)+",";
            }
            vh.tvContent.setText(s);
        }else{
            vh.tvContent.setText("");
        }
        return view;
    }
    private class ViewHolder{
        TextView tvTitle;
        TextView tvContent;
        TextView tvfrom;
        TextView tvZan;
        TextView tvCommit;
        TextView tvShare;
        TextView tvjubao;
    }
}
