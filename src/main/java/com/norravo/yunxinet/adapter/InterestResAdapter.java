/*
 * Lists topic collections by title, one spinner_onetext row each, reusing recycled rows through a
 * ViewHolder kept in the row's tag.
 */
package com.norravo.yunxinet.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norravo.yunxinet.R;
import com.norravo.yunxinet.entity.TopicColl;

import java.util.List;

/**
 * Search results of AddTopicActivity: one title per topic collection.
 */
public class InterestResAdapter extends LocalBaseAdapter<TopicColl> {

    public InterestResAdapter(Context context, List<TopicColl> data) {
        super(context, data);
    }

    /**
     * Field initializers run after the super constructor returns, so this reads getData() once,
     * after LocalBaseAdapter has been built.
     */
    private List<TopicColl> topicColls = getData();

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        // A new row is inflated only when none is recycled; otherwise its holder gives the title
        // view without another findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = getLayoutInflator().inflate(R.layout.spinner_onetext, viewGroup, false);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.coaname);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvTitle.setText(topicColls.get(position).getTitle());
        return convertView;
    }

    private class ViewHolder {
        TextView tvTitle;
    }
}
