/*
 * Adapts a list of CerLv items to rows of the shared one-text layout, showing each item's name.
 * The base class holds the list and the inflater and reports the count, and this class only builds
 * and refills rows.
 */
package com.norravo.yunxinet.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norravo.yunxinet.R;
import com.norravo.yunxinet.entity.CerLv;

import java.util.List;

public class CerlvAdapter extends LocalBaseAdapter <CerLv>{

    /**
     * Although it is written above the constructor, this initializer still runs after super(), so
     * it sees the list stored there.
     */
    private List<CerLv> cerLvs = getData();

    public CerlvAdapter(Context context,List<CerLv> data){
        super(context, data);
    }


    @Override
    public View getView(final int position,  View convertView, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (convertView == null){
            holder = new ViewHolder();
            convertView = getLayoutInflator().inflate(R.layout.spinner_onetext, viewGroup, false);
            holder.tvCerlvName = (TextView) convertView.findViewById(R.id.coaname);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
            CerLv cerLv = cerLvs.get(position);
            holder.tvCerlvName.setText(cerLv.getName());
            // Sets the name visible on every bind, recycled rows included.
            holder.tvCerlvName.setVisibility(View.VISIBLE);
        return convertView;
    }

    private class ViewHolder{
        TextView tvCerlvName ;
    }


}
