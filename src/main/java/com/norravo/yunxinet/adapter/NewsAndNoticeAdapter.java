/*
 * Shows notices and news as rows with a creation time, a title and four markers. The new marker
 * follows isNew, and the important, hot and top markers follow codes in the item's post list. Each
 * bind resets the markers first and then turns on those that apply, so recycled rows carry nothing
 * over from the item they showed before. The list and the inflater come from the base class.
 */
package com.norravo.yunxinet.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norravo.yunxinet.R;
import com.norravo.yunxinet.entity.NoticeAndNews;

import java.util.List;

public class NewsAndNoticeAdapter extends LocalBaseAdapter <NoticeAndNews>{


    public NewsAndNoticeAdapter(Context context, List<NoticeAndNews> data) {
        super(context, data);
    }

    /**
     * Runs after super(), so it holds the list the base stored.
     */
    private List<NoticeAndNews> noticeAndNewses = getData();

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        ViewHolder viewHolder = null;
        if (convertView == null){
            viewHolder = new ViewHolder();
            convertView = getLayoutInflator().inflate(R.layout.item_noticeornews, viewGroup, false);
            viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_item_time);
            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_item_newsnotice);
            viewHolder.ivNew = (ImageView) convertView.findViewById(R.id.iv_new);
            viewHolder.ivImp = (TextView) convertView.findViewById(R.id.iv_imp);
            viewHolder.ivHot = (TextView) convertView.findViewById(R.id.iv_hot);
            viewHolder.ivTop = (TextView) convertView.findViewById(R.id.iv_top);

            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        NoticeAndNews noticeAndNews = noticeAndNewses.get(position);
        viewHolder.tvTime.setText(noticeAndNews.getCreatetime());
        viewHolder.tvTitle.setText(noticeAndNews.getTitle());

        if (noticeAndNews.isNew()){
            viewHolder.ivNew.setVisibility(View.VISIBLE);
        }else{
            viewHolder.ivNew.setVisibility(View.GONE);
        }
        // All three flag labels are hidden here before the loop because the loop only ever makes
        // them visible; without this, a row reused from a hot item would keep its hot label.
        viewHolder.ivTop.setVisibility(View.GONE);
        viewHolder.ivImp.setVisibility(View.GONE);
        viewHolder.ivHot.setVisibility(View.GONE);

        // post flags: "0" important, "1" hot, "2" top
        if (null != noticeAndNews.getPost() && noticeAndNews.getPost().size()> 0){
            // Each code is checked on its own, so several labels can show at once. For example,
            // post ["0","2"] shows the important and top labels, while duplicate or unknown codes
            // change nothing further.
            for (int i = 0; i < noticeAndNews.getPost().size();i++){
                TextView textView = new TextView(getContext());
                if (noticeAndNews.getPost().get(i).equals("0")){
                    viewHolder.ivImp.setVisibility(View.VISIBLE);
                }else if (noticeAndNews.getPost().get(i).equals("1")){
                    viewHolder.ivHot.setVisibility(View.VISIBLE);
                }else if (noticeAndNews.getPost().get(i).equals("2")){
                    viewHolder.ivTop.setVisibility(View.VISIBLE);
                }
            }
        }
        return convertView;
    }

    private class ViewHolder{
        TextView tvTime ;
        TextView tvTitle ;
        ImageView ivNew ;
        TextView ivImp ;
        TextView ivHot ;
        TextView ivTop ;
    }

}
