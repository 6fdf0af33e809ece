/*
 * Supplies rows from the list_item layout for a list of RoamBtDevice entries, with setContent
 * swapping the backing list and asking the view to refresh. getView inflates a row only when no
 * recycled view is given and caches its single TextView in a ViewHolder stored in the row's tag.
 * On every bind it sets that label's text to empty.
 */
package com.renmelio.acquiring.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renmelio.acquiring.R;
import com.renmelio.acquiring.data.RoamBtDevice;

import java.util.ArrayList;
import java.util.List;

public class RoamDevicesAdapter extends BaseAdapter {
    private List<RoamBtDevice> contentItems = new ArrayList<RoamBtDevice>();
    
	private int itemResourceId;
    private LayoutInflater mInflater;
    
    public RoamDevicesAdapter(Context context, ArrayList<RoamBtDevice> contentItems ){
        mInflater = LayoutInflater.from(context);
        
		itemResourceId = R.layout.list_item;
		
		this.contentItems = contentItems;
    }
    
    public void setContent(ArrayList<RoamBtDevice> contentItems) {
		this.contentItems = contentItems;
		this.notifyDataSetChanged();
	}
    
    /**
     * A null list and an empty list both report zero rows, so the view requests no items.
     */
    public int getCount() {
        if ((contentItems != null) && (contentItems.size() > 0))
            return contentItems.size();
        else
            return 0;
    }

    public Object getItem(int position) {
        return contentItems.get(position);
    }

    /**
     * The position doubles as the id, so ids do not follow an item when setContent replaces the
     * list.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        RoamBtDevice currentItem = contentItems.get(position);
        if (convertView == null) {
            convertView = mInflater.inflate(itemResourceId, null);
            holder = new ViewHolder();
            // Creates a ViewHolder and stores a reference to the child view
            holder.lblName = (TextView) convertView.findViewById(R.id.strahovka_type);
            // SetTag() is used to store the viewHolder object in the tag
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.lblName.setText("");

        return convertView;
    }

    static class ViewHolder {
	    TextView lblName;
    }
}
