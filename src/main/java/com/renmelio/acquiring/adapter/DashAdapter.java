/*
 * Adapts a list of DashItem entries to dash_item cells that show an icon and a name, and reuses
 * inflated cells through a ViewHolder kept as the view tag. Once setHeight has been given a
 * non-negative value, each cell bound afterwards gets that layout height. setContent swaps the
 * backing list and refreshes the list view.
 */
package com.renmelio.acquiring.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renmelio.acquiring.R;
import com.renmelio.acquiring.data.DashItem;

import java.util.ArrayList;
import java.util.List;

public class DashAdapter extends BaseAdapter 
{
    private LayoutInflater mInflater;
    private List<DashItem> contentItems = new ArrayList<DashItem>();
    private int itemResourceId;   

	/**
	 * -1 means no fixed height; any value of 0 or more turns on the forced height in getView.
	 */
	private int height = -1;
	/**
	 * textHeigth records the label's measured height before the new text is set.
	 */
	int textHeigth = 0, realImageHeight = -1, estimatedImageHeight = -1;
			
	public DashAdapter(Context context, ArrayList<DashItem> contentItems) 
	{
		super();
		mInflater = LayoutInflater.from(context);
	    this.itemResourceId = R.layout.dash_item;
		this.contentItems   = contentItems;
	}
	
	public void setContent(ArrayList<DashItem> contentItems)
	{
		this.contentItems = contentItems;
		this.notifyDataSetChanged();
	}
	
	public int getCount() 
	{
		// A null list and an empty list both give 0 rows; getItem and getView still need a
		// non-null list.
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
		DashItem item = contentItems.get(position);
		
        if (convertView == null) 
        {
            // Inflating with a null parent drops the root's layout params from the XML, which is
            // why the height branch has to handle missing params.
            convertView = mInflater.inflate(itemResourceId, null);
            
            holder = new ViewHolder();
            holder.imgIcon = (ImageView)     convertView.findViewById(R.id.imgIcon);
            holder.lblName = (TextView)      convertView.findViewById(R.id.lblDash);
            holder.layCell = (RelativeLayout)convertView.findViewById(R.id.layCell);

            convertView.setTag(holder);
		}
		else holder = (ViewHolder)convertView.getTag();
        
		holder.imgIcon.setImageResource(item.getResId());
		
		if(height > -1){
			//Нужно, чтобы получить размеры текстовой области
			textHeigth = holder.lblName.getMeasuredHeight();
		}	
		holder.lblName.setText(item.getName());

		if(height > -1){
			//Если была задана фиксированная высота, то
			//применяем ее к ячейке
			AbsListView.LayoutParams frameHead = (AbsListView.LayoutParams) holder.layCell.getLayoutParams();
			// Null for a fresh view that is not yet attached, so new params carrying the height
			// are set on it.
			if(frameHead != null){
				// Existing params are changed in place: setHeight(200) makes the cell 200 pixels
				// tall.
				frameHead.height = height;
			} else {
				holder.layCell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
			}	
		}
		return convertView;
	}
	
	/**
	 * Does not refresh the list itself; cells already on screen keep their old height until
	 * getView binds them again.
	 */
	public void setHeight(int height){
        this.height = height;
    }	

    /**
     * Caches the three child views, so findViewById runs once per inflated cell instead of on
     * every bind.
     */
    static class ViewHolder 
    {
    	ImageView    imgIcon;
    	RelativeLayout layCell;
    	TextView     lblName;
    }
}
