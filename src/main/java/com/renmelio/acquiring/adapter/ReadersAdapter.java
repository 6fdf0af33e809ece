/*
 * Lists card readers as reader_item rows, each with an icon chosen from the reader's type code and
 * a label taken from its info text or, when that is null, its reader name. Rows are recycled
 * through a ViewHolder kept as the view tag. setContent swaps the backing list and notifies the
 * view.
 */
package com.renmelio.acquiring.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmelio.acquiring.R;
import com.renmelio.acquiring.network.response.objects.Reader;

import java.util.ArrayList;
import java.util.List;

public class ReadersAdapter extends BaseAdapter 
{
    private LayoutInflater       mInflater;
    private List<Reader> contentItems = new ArrayList<Reader>();
    private int                  itemResourceId;   
	   
	public ReadersAdapter(Context context, ArrayList<Reader> contentItems) 
	{
		super();
		mInflater = LayoutInflater.from(context);
	    itemResourceId = R.layout.reader_item;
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
            holder.imgIcon = (ImageView)convertView.findViewById(R.id.imgIcon);
            holder.lblType = (TextView) convertView.findViewById(R.id.lblType);

            convertView.setTag(holder);
		}
		else 
			holder = (ViewHolder) convertView.getTag();
        
        // Each reader needs a non-null type whose code is an integer string; otherwise parseInt
        // throws NumberFormatException. Codes 1, 2 and 3 get the stripe icon and any other code
        // gets the chip icon: "2" gives stripe, "4" gives chip.
        Integer type = Integer.parseInt(item.getReaderType().getCode());
        switch (type)
        {
        	case 1:
        	case 2:
        	case 3: 
        		holder.imgIcon.setImageResource(R.drawable.select_reader_stripe_btn); break;
        	default: 
        		holder.imgIcon.setImageResource(R.drawable.select_reader_chip_btn);
        }
        
        // Info is preferred; only a null info falls back to the name, so an empty info string
        // shows an empty label.
        String reader = item.getInfo() != null ? item.getInfo() : item.getReaderName();
        holder.lblType.setText(reader);
		
		return convertView;
	}
	
    static class ViewHolder 
    {
    	ImageView imgIcon;
    	TextView  lblType;
    }
}
