/*
 * Renders Transaction records as rows of the transaction_item layout, choosing an icon by
 * transaction type and outcome and showing the time, a masked card number, a fiscal-print marker
 * and a formatted amount. The backing list is set in the constructor or replaced by setContent,
 * while notifyData forwards to notifyDataSetChanged for callers that changed the list in place.
 * getView reuses rows through a ViewHolder kept in the view's tag, so each bind resets the
 * visibility and background it may alter before applying the current item's values.
 */
package com.renmelio.acquiring.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renmelio.acquiring.R;
import com.renmelio.acquiring.data.Transaction;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TransactionAdapter extends BaseAdapter {
    private List<Transaction> contentItems = new ArrayList<Transaction>();
    /**
     * Formats times with a two-digit year and a 24-hour clock, shared by all rows.
     */
    SimpleDateFormat format = new SimpleDateFormat("dd.MM.yy HH:mm");
	

	private int itemResourceId;
    private LayoutInflater mInflater;
    
    public TransactionAdapter(Context context, List<Transaction> contentItems ){
        mInflater = LayoutInflater.from(context);
        
		itemResourceId = R.layout.transaction_item;
		
		this.contentItems = contentItems;
    }
    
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
    
    /**
     * Lets a caller that mutated the list it passed in refresh the view without replacing the
     * list.
     */
    public void notifyData(){
    	notifyDataSetChanged();
    }

    public Object getItem(int position) {
        return contentItems.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        Transaction currentItem = contentItems.get(position);
        if (convertView == null) {
            convertView = mInflater.inflate(itemResourceId, null);
            holder = new ViewHolder();
            // Creates a ViewHolder and stores references to the child views
            holder.layHolder    = (LinearLayout)convertView.findViewById(R.id.layHolder);
            holder.imgIcon		= (ImageView)convertView.findViewById(R.id.imgIcon);
            holder.lblTime     	= (TextView) convertView.findViewById(R.id.lblTime);
            holder.lblNumber    = (TextView) convertView.findViewById(R.id.lblCard);
            holder.lblSumm    	= (TextView) convertView.findViewById(R.id.lblSumm);
            holder.imgIconFiscal    = (ImageView)convertView.findViewById(R.id.imgIconFiscal);

            // SetTag() is used to store the viewHolder object in the tag
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        	// A recycled row may have been hidden by a failed non-cash return, so visibility is
        	// restored before the type check decides again.
        	holder.layHolder.setVisibility(View.VISIBLE);
        	if(position%2 == 0)
        		holder.layHolder.setBackgroundResource(R.color.status_list_gray_1);
        	else
        		holder.layHolder.setBackgroundResource(R.color.status_list_gray_2);

		switch (currentItem.getType()){
			case Transaction.TYPE_PAYMENT:
				// A payment shows the normal icon when it succeeded or was later returned; any
				// other payment shows the cancel icon.
				if(currentItem.isReturned() || currentItem.isSuccessful())
						holder.imgIcon.setImageResource(R.drawable.icon2);
				else
						holder.imgIcon.setImageResource(R.drawable.op_cancel_icon);
				break;
			case Transaction.TYPE_RETURN:
				// Returns whose cash field equals "cash" get the cash-return icon whatever their
				// outcome; a non-cash return shows its icon only when successful, otherwise the
				// holder layout is set to GONE.
				if(currentItem.getCash().equals("cash"))
						holder.imgIcon.setImageResource(R.drawable.icon3);
				else    {
					if (currentItem.isSuccessful()) {
						holder.imgIcon.setImageResource(R.drawable.icon4);
					} else {
						holder.layHolder.setVisibility(View.GONE);
					}
				}

				break;
			// Both reversal types share the cancel icon used for failed payments.
			case Transaction.TYPE_REVERSAL_OF_PAYMENT:
				holder.imgIcon.setImageResource(R.drawable.op_cancel_icon);
				break;
			case Transaction.TYPE_REVERSAL_OF_RETURN:
				holder.imgIcon.setImageResource(R.drawable.op_cancel_icon);
				break;
			case Transaction.TYPE_CASH_PAYMENT:
				holder.imgIcon.setImageResource(R.drawable.money_andr);
				break;
			case Transaction.TYPE_PAYMENT_PERSONAL_ACCOUNT:
				holder.imgIcon.setImageResource(R.drawable.icon5);
				break;

			// Unlisted types set no icon, so the row keeps whatever image it already had.
			default:
				break;
		}


		//FISCAL OPERATION
		if(currentItem.getPrint() == 0)
			holder.imgIconFiscal.setVisibility(View.GONE);
		// Print flag 1 shows the fiscal marker and 0 hides it; any other value leaves the marker
		// as it was on the recycled row.
		if(currentItem.getPrint() == 1)
			holder.imgIconFiscal.setVisibility(View.VISIBLE);


		Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(currentItem.getTime());
        holder.lblTime.setText(format.format(calendar.getTime()));
        
      //CARD
        String temp = "";
        
        // Card masking: "1234567890123456" becomes "*3456"; numbers of five characters or fewer
        // show only "*".
        if(currentItem.getCardnumber().length() > 5)
        	temp = currentItem.getCardnumber().substring(currentItem.getCardnumber().length()-4, currentItem.getCardnumber().length());
        String card = "*" + temp;
        holder.lblNumber.setText(card);

		// The decimal separator is forced to '.', but the grouping separator still comes from the
		// default locale. For example, "1234.5" becomes "1,234.50" in an English locale.
		// Double.valueOf throws on a null or non-numeric amount.
		DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
		otherSymbols.setDecimalSeparator('.');
		DecimalFormat decimalFormat = new DecimalFormat("#,##0.00", otherSymbols);
		holder.lblSumm.setText(String.valueOf(decimalFormat.format(Double.valueOf(
				currentItem.getAmount()))));

        return convertView;
    }

    static class ViewHolder
    {
	    TextView lblTime;
	    TextView lblNumber;
	    TextView lblSumm;
    	ImageView imgIcon;
    	LinearLayout layHolder;
		ImageView imgIconFiscal;
    }
}
