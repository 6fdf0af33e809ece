/*
 * Lists readers in firmware_item rows with one text label per reader, showing the reader number
 * or, when that is null, the reader name, on a firmware_list_selector background. Rows are
 * recycled through a ViewHolder kept as the view tag. setContent replaces the list and notifies
 * the view.
 */
package com.renmelio.acquiring.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renmelio.acquiring.R;
import com.renmelio.acquiring.network.response.objects.Reader;

import java.util.ArrayList;
import java.util.List;

public class ReadersFirmwareAdapter extends BaseAdapter 
{
    private LayoutInflater       mInflater;
    private List<Reader> contentItems = new ArrayList<Reader>();
    private int                  itemResourceId;   
	   
	public ReadersFirmwareAdapter(Context context, ArrayList<Reader> contentItems) 
	{
		super();
		mInflater = LayoutInflater.from(context);
	    itemResourceId = R.layout.firmware_item;
		this.contentItems = contentItems;
	}
	
	public void setContent(ArrayList<Reader> contentItems)
	{
		this.contentItems = contentItems;
		notifyDataSetChanged();
	}
	
	public int getCount() 
	{
		// A null or empty list yields 0 rows.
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
		Reader item = contentItems.get(position);
		
        if (convertView == null) 
        {
            convertView = mInflater.inflate(itemResourceId, null);
            
            holder = new ViewHolder();
            holder.lblType = (TextView) convertView.findViewById(R.id.lblType);

            convertView.setTag(holder);
		}
		else 
			holder = (ViewHolder) convertView.getTag();
        
        // The background is set on every bind, so recycled rows get it as well.
        holder.lblType.setBackgroundResource(R.drawable.firmware_list_selector);
        
        // Example: a null number with name "R1" shows "R1"; a non-null but empty number shows an
        // empty label.
        String reader = item.getReaderNumber() == null ? item.getReaderName() : item.getReaderNumber();
        holder.lblType.setText(reader);

        return convertView;
	}
	
    static class ViewHolder 
    {
    	TextView  lblType;
    }
}
