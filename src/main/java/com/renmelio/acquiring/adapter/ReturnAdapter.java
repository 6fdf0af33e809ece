/*
 * Binds a list of Transaction records to rows inflated from the return_item layout. The list comes
 * from the constructor or from setContent, which swaps the reference and triggers a redraw.
 * getView looks up the row's transaction, reuses cached child views through a ViewHolder kept in
 * the row's tag, and fills in a stripe background, the formatted time, a masked card number and
 * the amount string as stored.
 */
package com.renmelio.acquiring.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renmelio.acquiring.R;
import com.renmelio.acquiring.data.Transaction;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ReturnAdapter extends BaseAdapter {
    private List<Transaction> contentItems = new ArrayList<Transaction>();
    /**
     * Shared by all rows; renders the transaction time as day.month.four-digit-year with a 24-hour
     * clock.
     */
    SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm");
	

	private int itemResourceId;
    private LayoutInflater mInflater;
    
    public ReturnAdapter(Context context, List<Transaction> contentItems ){
        mInflater = LayoutInflater.from(context);
        
		itemResourceId = R.layout.return_item;
		
		this.contentItems = contentItems;
    }
    
    /**
     * Replaces the list reference, not its contents, so later changes to the passed list appear
     * after the next notifyDataSetChanged.
     */
    public void setContent(ArrayList<Transaction> contentItems) {
		this.contentItems = contentItems;
		this.notifyDataSetChanged();
	}
    
    public int getCount() {
        if ((contentItems != null) && (contentItems.size() > 0))
            return contentItems.size();
        else
            return 0;
    }

    public Object getItem(int position) {
        return contentItems.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        final Transaction currentItem = contentItems.get(position);
        // A fresh row is inflated and its child views looked up once; recycled rows reuse the
        // holder stored in the tag and skip repeated findViewById calls.
        if (convertView == null) {
            convertView = mInflater.inflate(itemResourceId, null);
            
            holder = new ViewHolder();
            holder.layHolder    = (LinearLayout)convertView.findViewById(R.id.layHolder);
            holder.lblTime     	= (TextView) convertView.findViewById(R.id.lblTime);
            holder.lblNumber    = (TextView) convertView.findViewById(R.id.lblCard);
            holder.lblSumm    	= (TextView) convertView.findViewById(R.id.lblSumm);
            
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        	// Even positions get the first selector and odd ones the second, so rows alternate; it
        	// is set on every bind because a recycled row may carry either.
        	if(position%2 == 0)
        		holder.layHolder.setBackgroundResource(R.drawable.gray_list_selector_1);
        	else
        		holder.layHolder.setBackgroundResource(R.drawable.gray_list_selector_2);
        
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(currentItem.getTime());
        holder.lblTime.setText(format.format(calendar.getTime()));
        
      //CARD
        String temp = "";
        
        // Keeps only the last four characters behind an asterisk when the number is longer than
        // five: "1234567890123456" shows as "*3456", while five characters or fewer show just "*".
        if(currentItem.getCardnumber().length() > 5)
        	temp = currentItem.getCardnumber().substring(currentItem.getCardnumber().length()-4, currentItem.getCardnumber().length());
        String card = "*" + temp;
        holder.lblNumber.setText(card);

		holder.lblSumm.setText(currentItem.getAmount());

        return convertView;
    }

    static class ViewHolder
    {
	    TextView lblTime;
	    TextView lblNumber;
	    TextView lblSumm;
    	LinearLayout layHolder;
    }
}
