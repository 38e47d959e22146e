/*
 * Renders Intereset items as selectable tiles, each with a title and a check mark. The item's own
 * isselect flag decides the look on each bind, so changing a selection means updating the item and
 * refreshing the adapter. The base class supplies the list, the inflater and the count.
 */
package com.norravo.yunxinet.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norravo.yunxinet.R;
import com.norravo.yunxinet.entity.Intereset;

import java.util.List;

public class IntersetAdapter extends LocalBaseAdapter <Intereset> {


	private List<Intereset> interesets = getData();
	private Context context = getContext();

    public IntersetAdapter(Context context, List<Intereset> data) {
        super(context, data);
    }



	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder viewHolder = null;
		// A row is inflated and its views are cached in the tag only when no recycled view is
		// offered.
		if(convertView == null){
            convertView = getLayoutInflator().inflate(R.layout.item_interest,viewGroup,false);

            viewHolder = new ViewHolder();
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_item_intereset);
			viewHolder.ivChecked = (ImageView) convertView.findViewById(R.id.iv_item_checked);

			convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

		final Intereset intereset = interesets.get(position);
		viewHolder.tvName.setText(intereset.getTitle());

		// Both branches set the background and the check-mark visibility, because a recycled row
		// may still show the previous item's selected state.
		if(intereset.isselect()){
			viewHolder.tvName.setBackgroundResource(R.drawable.item_border_3_select);
			viewHolder.ivChecked.setVisibility(View.VISIBLE);

		}else{
			viewHolder.tvName.setBackgroundResource(R.drawable.item_border_3);
			viewHolder.ivChecked.setVisibility(View.GONE);
		}

		return convertView;
	}

    public class ViewHolder{
        TextView tvName ;
		ImageView ivChecked;
    }


}
