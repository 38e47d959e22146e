/*
 * Fills list rows with finished exam papers, showing category, job, direction, score and end time,
 * and reuses rows through a ViewHolder kept as the view tag. Each row's button opens
 * PaperEnd2Activity with the paper's id and the paper object itself as extras.
 */
package com.norravo.yunxinet.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.norravo.yunxinet.R;
import com.norravo.yunxinet.activity.PaperEnd2Activity;
import com.norravo.yunxinet.entity.TestedPaper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class TestedPaperAdapter extends LocalBaseAdapter {
    /**
     * Read from getData() once the base constructor has returned; getView indexes it by row
     * position.
     */
    private List<TestedPaper> testedPapers=getData();

    public TestedPaperAdapter(Context context, List data) {
        super(context, data);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder vh;
        // New rows are inflated and their views looked up once; recycled rows take the stored
        // holder back from the tag.
        if(view==null){
            vh=new ViewHolder();
            view=getLayoutInflator().inflate(R.layout.item_tested,viewGroup,false);
            vh.tvCerlvName=((TextView) view.findViewById(R.id.item_tested_cer_type));
            vh.tvJobType=((TextView) view.findViewById(R.id.item_tested_jobtype));
            vh.tvJObDirec=((TextView) view.findViewById(R.id.item_tested_direc));
            vh.tvEndTime=(((TextView) view.findViewById(R.id.test_endtime)));
            vh.tvAllScore=((TextView) view.findViewById(R.id.item_tested_score));
            vh.btWatchPaper=((Button) view.findViewById(R.id.item_tested_watchpaper));
            view.setTag(vh);
        }else{
            vh= (ViewHolder) view.getTag();
        }
        // Final so the button's click listener can capture this row's paper.
        final TestedPaper testedPaper=testedPapers.get(i);
        // Each label is written when its value is non-empty and cleared otherwise; TextUtils.isEmpty
        // treats null as empty.
        if(!TextUtils.isEmpty(testedPaper.getJobtype())){
            // Jobtype is written to tvCerlvName under "种类：", and jobid to tvJobType under "工种：".
            vh.tvCerlvName.setText("种类："+testedPaper.getJobtype());
        }else{
            vh.tvCerlvName.setText("");
        }
        if(!TextUtils.isEmpty(testedPaper.getJobid())){
            vh.tvJobType.setText("工种："+testedPaper.getJobid());
        }else{
            vh.tvJobType.setText("");
        }
        if(!TextUtils.isEmpty(testedPaper.getJobdirec())){
            vh.tvJObDirec.setText("方向："+testedPaper.getJobdirec());
        }else{
            vh.tvJObDirec.setText("");
        }
        vh.tvAllScore.setText("得分："+testedPaper.getAllscore());
        // getEtime() is taken as milliseconds since the epoch by Date(long) and formatted in the
        // device's default time zone as year-month-day hour:minute.
        SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String time=simpleDateFormat.format(new Date(testedPaper.getEtime()));
        vh.tvEndTime.setText(time);
        // Set again on every bind so a recycled row opens the paper it now shows.
        vh.btWatchPaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getContext(), PaperEnd2Activity.class);
                // The id is also sent on its own under "paperid", next to the whole paper under
                // "testpaper", which must be Serializable or Parcelable for putExtra.
                intent.putExtra("paperid",testedPaper.getId());
                intent.putExtra("testpaper",testedPaper);
                getContext().startActivity(intent);
            }
        });
        return view;
    }
    private class ViewHolder{
        TextView tvCerlvName;
        TextView tvJobType;
        TextView tvJObDirec;
        TextView tvEndTime;
        TextView tvAllScore;
        Button btWatchPaper;
    }
}
