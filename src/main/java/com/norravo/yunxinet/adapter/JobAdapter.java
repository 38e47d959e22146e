/*
 * Backs a list or spinner with JobsItem entries, showing each entry's getDirname value in the
 * one-text row. Unlike the other adapters here, it extends BaseAdapter directly and keeps its own
 * context and list. getItem returns the list element and getItemId returns the position.
 */
package com.norravo.yunxinet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norravo.yunxinet.R;
import com.norravo.yunxinet.entity.JobsItem;

import java.util.List;

public class JobAdapter extends BaseAdapter {

    private Context _mContext;
    private List<JobsItem> _mlist;

    public JobAdapter(Context context, List<JobsItem> list) {
        this._mContext = context;
        this._mlist = list;
    }

    @Override
    public int getCount() {
        return _mlist.size();
    }

    @Override
    public Object getItem(int position) {
        return _mlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater _infalter = LayoutInflater.from(_mContext);
        // A fresh row is inflated on every call with no parent, so convertView is never reused and
        // the root's layout params from a parent are not applied.
        convertView = _infalter.inflate(R.layout.spinner_onetext, null);

        if (convertView != null) {
            TextView _coanametextview = (TextView) convertView.findViewById(R.id.coaname);
            _coanametextview.setText(_mlist.get(position).getDirname());
        }
        return convertView;
    }


}
