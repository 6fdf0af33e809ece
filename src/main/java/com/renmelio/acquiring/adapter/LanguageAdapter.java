/*
 * Lists supported languages, each with an image looked up by the name "lang_" plus the language's
 * content code, its display text, and a check mark on the entry that matches
 * AcquiringApplication.localeStr. Rows are recycled through a ViewHolder stored as the view tag.
 * setContent replaces the list and notifies the view so it redraws.
 */
package com.renmelio.acquiring.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renmelio.acquiring.AcquiringApplication;
import com.renmelio.acquiring.R;
import com.renmelio.acquiring.network.response.objects.SupportLangs;

import java.util.ArrayList;
import java.util.List;

public class LanguageAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
    private List<SupportLangs> contentItems = new ArrayList<SupportLangs>();
    /**
     * Kept for the drawable lookup by name in getView.
     */
    private Context context;
	/**
	 * ID изображения по умолчанию
	 */
    final private int resDefaultImage = R.drawable.lang_;
	/**
	 * Имя файлы изображения по умолчанию
	 */
    private final String nameDefaultImage = "lang_";
	
    private int itemResourceId;   
	public LanguageAdapter(Context context, List<SupportLangs> contentItems) 
	{
		super();
		mInflater = LayoutInflater.from(context);
	    this.itemResourceId = R.layout.language_item;
		// The list is held by reference, so later changes to it show once notifyDataSetChanged is
		// called.
		this.contentItems = contentItems;
		this.context = context;
	}
	
	public void setContent(ArrayList<SupportLangs> contentItems)
	{
		this.contentItems = contentItems;
		this.notifyDataSetChanged();
	}
	
	public int getCount() 
	{
		// A null or empty list gives 0 rows.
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
		SupportLangs item = contentItems.get(position);
		
        if (convertView == null) {
            convertView = mInflater.inflate(itemResourceId, null);
            holder = new ViewHolder();
            holder.layHolder = (RelativeLayout)convertView.findViewById(R.id.layHolder);
            holder.imgLang = (ImageView)convertView.findViewById(R.id.imgLang);
            holder.lblLang = (TextView)convertView.findViewById(R.id.lblLang);
            holder.imgCheck = (ImageView)convertView.findViewById(R.id.imgCheck);

            convertView.setTag(holder);
		}
		else holder = (ViewHolder)convertView.getTag();
        /*	Получаем изображение для настройки языка	*/
		String nameImg = nameDefaultImage+item.getContent();
		// Example: content "en" looks up drawable "lang_en"; getIdentifier returns 0 when no
		// drawable has that name, and the default image is used instead.
		int resIdImg = context.getResources().getIdentifier(nameImg, "drawable", context.getPackageName());
		if(resIdImg == 0){
			resIdImg = resDefaultImage;
		}
				
		holder.imgLang.setImageResource(resIdImg);		
		holder.lblLang.setText(item.getTxt());
		// localeStr is the receiver of equals, so it must not be null. Both branches set
		// visibility because a recycled row keeps the state of the language it showed before;
		// INVISIBLE keeps the icon's space, so the rows stay aligned.
		if (AcquiringApplication.localeStr.equals(item.getContent())) {
			holder.imgCheck.setVisibility(View.VISIBLE);
		} else {
			holder.imgCheck.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

    /**
     * Caches the row's child views so a recycled row skips the findViewById lookups.
     */
    static class ViewHolder 
    {
    	RelativeLayout   layHolder;
    	ImageView    	 imgLang;
        TextView     	 lblLang;
        ImageView    	 imgCheck;
    }
}
