/*
 * A full-screen confirmation dialog for a card payment. It shows the card brand logo, the masked
 * card number, expiry, holder and amount, and each is set only when its argument is non-null. Pay
 * runs onOk only when DialogAccessInternet.isAccess allows it, and cancel dismisses before running
 * onCancel. Back or the DialogClose action sets result 105 on the host activity and finishes it.
 */
package com.renmelio.gui;

import android.app.Activity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmelio.acquiring.R;
import com.renmelio.acquiring.core.Config;
import com.renmelio.acquiring.handler.gui.DialogAccessInternet;
import com.renmelio.acquiring.handler.gui.strategy.DialogCloseRegistationStrategy;
import com.renmelio.gui.touch.element.DialogClose;
import com.renmelio.interfaces.util.TransformerCardTransType;
import com.renmelio.util.Util;

public class BasicDialogCart extends DialogClose implements View.OnClickListener{

	private Activity context;
	private String holder;
	private String expDate;
	private String pan;
	private String summ;
	
	private ImageView imgCard;
	private TextView lblCard;
	private TextView lblExpDate;
	private TextView lblOwner;
	private TextView lblSumm;
	private Button btnPay;
	private Button btnCancel;
	private Runnable onOk;
	private Runnable onCancel;
	private BasicDialogCart dialog;
	


	public BasicDialogCart(Activity context,String holder,String expDate,String pan ,String summ,Runnable onOk, Runnable onCancel) {
		super(context, R.style.transpanentDialog);
		this.context=context;		
		dialog=this;
		
		this.holder=holder;
		this.expDate = expDate;
		this.pan = pan;
		this.summ = summ;
		this.onOk = onOk;
		this.onCancel = onCancel;
		
		
		setContentView(R.layout.dialog_card);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		imgCard = (ImageView) findViewById(R.id.imgCard);
		lblCard = (TextView) findViewById(R.id.lblCard);
		lblExpDate = (TextView) findViewById(R.id.lblExpDate);
		lblOwner = (TextView) findViewById(R.id.lblOwner);
		lblSumm = (TextView) findViewById(R.id.lblSumm);
		btnPay = (Button) findViewById(R.id.btnPay);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		
		btnPay.setOnClickListener(this);
		
		
		if (pan!=null){
			// TransformerCardTransType picks the brand from the number; an unmatched brand clears
			// the logo.
			switch (TransformerCardTransType.getTypeCard(pan)) {
			case MASTER_CARD: imgCard.setImageResource(R.drawable.mc); break;
			case CHINA_UNION_PAY: imgCard.setImageResource(R.drawable.up); break;
			case TCARD: imgCard.setImageResource(R.drawable.tcard); break;
			case AMEX: imgCard.setImageResource(R.drawable.amex); break;
			case BELCARD: imgCard.setImageResource(R.drawable.belcart_logo); break;
			case VISA: imgCard.setImageResource(R.drawable.visa); break;
			case MAESTRO: imgCard.setImageResource(R.drawable.cirrus); break;
			case MIR: imgCard.setImageResource(R.drawable.mir); break;
			default:
				imgCard.setImageDrawable(null); break;				
			}
			
			String pan2 = null;
			// If masking throws or returns null, the raw number is shown; ellipsizing at the start
			// keeps the last digits visible when the text is too long.
			try{ pan2 = Util.getCardMask(pan,	false); }catch(Exception e){ }
			if (pan2!=null){
				lblCard.setText(pan2);
			} else	{		
				lblCard.setText(pan);
			}
			lblCard.setEllipsize(TextUtils.TruncateAt.START);
		}
		
		if (expDate!=null){
			lblExpDate.setText(expDate);
		}
		
		if (holder!=null){
			lblOwner.setText(holder);
		}
		
		if (summ!=null){
			// An amount with no space gets a space and Config.currency's name appended ("12.50"
			// becomes "12.50 " plus that name); any amount with a space is shown as given.
			lblSumm.setText(summ.indexOf(" ")<0?summ+" "+Config.currency.getName():summ);
		}
		
		// Without onCancel, btnCancel gets no listener here; with one, the dialog is dismissed
		// before the callback runs.
		if (onCancel!=null){			
			btnCancel.setOnClickListener(new View.OnClickListener() {				
				public void onClick(View v) {					
					dialog.dismiss();
					onCancel.run();					
				}
			});
		}
		
	}
	
	  /**
	   * Every event first goes to the dialog's own views through super. It is then compared with
	   * btnPay's on-screen rectangle widened by 10px. An event outside that area whose coordinates
	   * both fall in (0, 100) is also passed to the host activity. Every path returns false.
	   */
	  @Override  
	  public boolean dispatchTouchEvent(MotionEvent event) {  
		  super.dispatchTouchEvent(event);

	        int action = event.getAction();
	    	int[] location = new int[2];

	    	btnPay.getLocationOnScreen(location);

	    	int x = location[0];
	    	int y = location[1];
	    	
	    	int width = btnPay.getWidth();
	    	int height = btnPay.getHeight();
	        
	    	if ((event.getX() >= x-10&& event.getX()<=x+width+10)&&(event.getY()>=y-10&&event.getY()<=y+height+10)){
	    	} else {
    	    	if (event.getX()>0&&event.getX()<100&&event.getY()>0&&event.getY()<100){
    	    		context.dispatchTouchEvent(event);
    	    	}
	            return false;
	    	}
	 
	        
	        
	        
	        return false;
	    }  
	  
	  /**
	   * Besides dismissing the dialog, a back press closes the host activity with result 105.
	   */
	  @Override
	public void onBackPressed() {
		super.onBackPressed();		
		context.setResult(105);
		context.finish();
	}
	  
	@Override
	public void actionClose() {
		super.actionClose();
		onBackPressed();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnPay:{
			// If access is refused, the dialog stays open; otherwise it is dismissed before onOk
			// runs.
			if (DialogAccessInternet.isAccess(context, new DialogCloseRegistationStrategy())) {			
				dialog.dismiss();
				onOk.run();
			}
			break;
		}
		}
	}


}
