/*
 * Lists JobPattern items in the shared one-text row layout, showing each item's getJobsname value.
 * Rows are recycled through a holder stored in the view tag. The list comes from the base class,
 * which also supplies the inflater and the count.
 */
package com.norravo.yunxinet.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norravo.yunxinet.R;
import com.norravo.yunxinet.entity.JobPattern;

import java.util.List;

public class JobPatternAdapter extends LocalBaseAdapter <JobPattern>{

    public JobPatternAdapter(Context context, List<JobPattern> data) {
        super(context, data);
    }

    /**
     * Initialized after super() returns, so it holds the list the base stored, which is an empty
     * list when the constructor got null.
     */
    private List<JobPattern> cerLvs = getData();

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null){
            holder = new ViewHolder();
            convertView = getLayoutInflator().inflate(R.layout.spinner_onetext, viewGroup, false);
            holder.tvCerlvName = (TextView) convertView.findViewById(R.id.coaname);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        JobPattern cerLv = cerLvs.get(position);
        holder.tvCerlvName.setText(cerLv.getJobsname());
        holder.tvCerlvName.setVisibility(View.VISIBLE);
        return convertView;
    }

    private class ViewHolder{
        TextView tvCerlvName ;
    }

}
