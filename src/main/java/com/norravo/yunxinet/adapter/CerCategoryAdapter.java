/*
 * Supplies rows for CerCategory items: each row inflates the one-text layout and shows the item's
 * type name, and row views are recycled through a holder kept in the view tag. The base class
 * supplies the list, the inflater and the row count.
 */
package com.norravo.yunxinet.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norravo.yunxinet.R;
import com.norravo.yunxinet.entity.CerCategory;

import java.util.List;

public class CerCategoryAdapter extends LocalBaseAdapter <CerCategory>{

    public CerCategoryAdapter(Context context, List<CerCategory> data) {
        super(context, data);
    }

    /**
     * Field initializers run after the super constructor, so this captures the list the base
     * stored, which is an empty list when null was passed.
     */
    private List<CerCategory> cerCategories = getData();

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null){
            holder = new ViewHolder();
            view = getLayoutInflator().inflate(R.layout.spinner_onetext, viewGroup, false);
            holder.tvName = (TextView) view.findViewById(R.id.coaname);
            view.setTag(holder);
        }else{
            holder = (ViewHolder) view.getTag();
        }
        CerCategory cerCategory = cerCategories.get(i);
        holder.tvName.setText(cerCategory.getTypename());
        return view;
    }

    public class ViewHolder{
        TextView tvName ;
    }

}
