/*
 * Shows QposDevice entries as single-text list_item rows carrying each device's name. A row and
 * its TextView are reused through a ViewHolder kept as the view tag. setContent replaces the
 * backing list and redraws the list.
 */
package com.renmelio.acquiring.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renmelio.acquiring.R;
import com.renmelio.acquiring.data.QposDevice;

import java.util.ArrayList;
import java.util.List;

public class QposDeviceAdapter extends BaseAdapter 
{
    private LayoutInflater mInflater;
    private List<QposDevice> contentItems = new ArrayList<QposDevice>();
    private int itemResourceId;   
	   
	public QposDeviceAdapter(Context context, ArrayList<QposDevice> contentItems) 
	{
		super();
		mInflater = LayoutInflater.from(context);
	    this.itemResourceId = R.layout.list_item;
		// The given list is stored by reference, not copied.
		this.contentItems = contentItems;
	}
	
	public void setContent(ArrayList<QposDevice> contentItems)
	{
		this.contentItems = contentItems;
		this.notifyDataSetChanged();
	}
	
	public int getCount() 
	{
		// A null or empty list yields 0 rows, so an adapter built with a null list shows nothing
		// instead of failing on the count.
		return contentItems != null && contentItems.size() > 0 ? contentItems.size() : 0;
	}
	
	public Object getItem(int position) 
	{
		return contentItems.get(position);
	}

	public long getItemId(int position) 
	{
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) 
	{		
		ViewHolder holder;
		QposDevice item = contentItems.get(position);
		
        if (convertView == null) 
        {
            convertView = mInflater.inflate(itemResourceId, null);
            
            holder = new ViewHolder();
            // The name goes into the view with id strahovka_type from the list_item layout.
            holder.lblName = (TextView)convertView.findViewById(R.id.strahovka_type);

            convertView.setTag(holder);
		}
		else holder = (ViewHolder)convertView.getTag();
        
		// Set on every bind, because a recycled row still shows the previous device's name.
		holder.lblName.setText(item.getName());
		return convertView;
	}
	
    static class ViewHolder 
    {
    	TextView lblName;
    }
}
