/*
 * Drives the firmware-update screen through the steps named by FirmWareWindow. The constructor
 * stores the views and prepares one AnimationListenerCreater tied to screenImageAction.
 * displayInfo first hides the info text and the action image and stops the animation, then each
 * case sets labels, visibility and the step image, and may start the fade animation through
 * startAnimationStep. Several cases leave some views untouched, so what appears depends on the
 * calls made before.
 */
package com.renmelio.acquiring.firmware.gui;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renmelio.acquiring.R;
import com.renmelio.acquiring.core.enums.FirmWareWindow;

public class DisplayElementsManager {

	/*Элементы формы*/	
	private TextView textInfo;
	private TextView textUpdate; //текст на форме
	private TextView headUpdate; //текст заголовка на форме

	private TextView cancelUpdate;	//кнопка отмены
	private TextView nextUpdate; //кнопка далее	

	private ImageView screenImage;
	private ImageView screenImageAction;
	private ImageView imageViewStep;

	private ProgressBar pb_horizontal;
	
	private Context context;
	private AnimationListenerCreater animationListenerCreater;
	
	public DisplayElementsManager(Context context,TextView textInfo, TextView textUpdate, TextView headUpdate, TextView cancelUpdate, TextView nextUpdate,
								  ImageView screenImage, ImageView screenImageAction, ImageView imageViewStep, ProgressBar pb_horizontal) {		
		this.textInfo=textInfo;
		this.textUpdate = textUpdate;
		this.headUpdate = headUpdate;
		this.cancelUpdate = cancelUpdate;
		this.nextUpdate = nextUpdate;
		this.screenImage = screenImage;
		this.screenImageAction = screenImageAction;
		this.imageViewStep = imageViewStep;
		this.pb_horizontal=pb_horizontal;
		this.context=context;
		
		// Animation is set up once here; every later startAnimationStep reuses its fade-out
		// animation.
		animationListenerCreater=new AnimationListenerCreater(context, screenImageAction);
		animationListenerCreater.setAnimation();
	}
	
	/**Метод отображает информацию
	 * @param window - параметр, опрежеляющий, что выводить на экран*/
	public void displayInfo(FirmWareWindow window){
		// Reset on each call, so textInfo and the action image show again only in cases that turn
		// them back on.
		textInfo.setVisibility(View.INVISIBLE);
		animationListenerCreater.setVisibleAnim(false);
		screenImageAction.setVisibility(View.INVISIBLE);
		
		// A null window throws NullPointerException here, as switching on a null enum does.
		switch(window){
		case LOAD_SERV:
			cancelUpdate.setText(context.getString(R.string.cancel));
			nextUpdate.setText(context.getString(R.string.button_loading_fw));
			headUpdate.setText(context.getString(R.string.header_loading_fw));
			textUpdate.setText(context.getString(R.string.text_loading_1));
			pb_horizontal.setVisibility(View.VISIBLE);
			break;
		// Hides the progress bar but leaves the buttons' visibility as earlier steps set it.
		case VIEW_READERS:
			cancelUpdate.setText(context.getString(R.string.cancel_update_fw));
			nextUpdate.setText(context.getString(R.string.button_update_fw));
			headUpdate.setText(context.getString(R.string.header_update_fw));
			textUpdate.setText(context.getString(R.string.text_update_1));
			pb_horizontal.setVisibility(View.INVISIBLE);
			break;
		// Changes only the text and the buttons' visibility; the button labels stay as the
		// previous case left them.
		case ON_CONNECTED_READER:
			cancelUpdate.setVisibility(View.VISIBLE);
			textUpdate.setText(context.getString(R.string.text_update_2));
			nextUpdate.setVisibility(View.VISIBLE);
			break;	
		// Same as ON_CONNECTED_READER, but the next button is relabelled as a retry.
		case DISCONNECTED_READER:
			cancelUpdate.setVisibility(View.VISIBLE);
			textUpdate.setText(context.getString(R.string.text_update_2_1));
			nextUpdate.setVisibility(View.VISIBLE);
			nextUpdate.setText(context.getString(R.string.button_repeat_fw));
			break;
		// The only case that shows textInfo again after the reset at the top.
		case TURN_ON_READER:
			cancelUpdate.setVisibility(View.INVISIBLE);
			pb_horizontal.setVisibility(View.INVISIBLE);
			textUpdate.setText(context.getString(R.string.text_update_3));
			textInfo.setVisibility(View.VISIBLE);
			startAnimationStep(R.drawable.screen_reader_green_button);
			break;	
		// Sets the install label while hiding the next button; a later case that shows the button
		// without setting its text, such as ON_CONNECTED_READER, would show this label.
		case INIT_READER:
			cancelUpdate.setVisibility(View.INVISIBLE);
			nextUpdate.setVisibility(View.INVISIBLE);
			nextUpdate.setText(context.getString(R.string.button_install_fw));
			headUpdate.setText(context.getString(R.string.header_update_fw));
			textUpdate.setText(context.getString(R.string.text_update_5));
			imageViewStep.setImageResource(R.drawable.firmware_loading_step_progress_2);
			startAnimationStep(R.drawable.screen_reader_bt);
			break;	
		case INSTALL_PROCESS:
			cancelUpdate.setVisibility(View.INVISIBLE);
			// The header hidden here comes back only in FINISH_UPDATE and FINISH_ERROR.
			headUpdate.setVisibility(View.INVISIBLE);
			nextUpdate.setVisibility(View.INVISIBLE);
			textUpdate.setText(context.getString(R.string.text_update_4));
			imageViewStep.setImageResource(R.drawable.firmware_loading_step_progress_3);			
			break;
		case FINISH_UPDATE:
			cancelUpdate.setVisibility(View.INVISIBLE);
			headUpdate.setVisibility(View.VISIBLE);
			nextUpdate.setText(context.getString(R.string.button_finish_fw));
			textUpdate.setText(context.getString(R.string.text_update_6));
			nextUpdate.setVisibility(View.VISIBLE);
			imageViewStep.setImageResource(R.drawable.firmware_loading_step_progress_4);
			startAnimationStep(R.drawable.screen_reader_ok);
			break;
		// Same layout as FINISH_UPDATE but with error text and no animation, so the action image
		// stays hidden after the reset.
		case FINISH_ERROR:
			cancelUpdate.setVisibility(View.INVISIBLE);
			headUpdate.setVisibility(View.VISIBLE);
			nextUpdate.setText(context.getString(R.string.button_finish_fw));
			textUpdate.setText(context.getString(R.string.text_update_7));
			imageViewStep.setImageResource(R.drawable.firmware_loading_step_progress_4);
			nextUpdate.setVisibility(View.VISIBLE);
			break;
		// Windows without a case get only the reset done before the switch.
		default:
			break;
		}
	}

	/**
	 * Turns the animation flag on before setting the drawable and starting the fade-out, so the
	 * image is shown while it fades.
	 */
	private void startAnimationStep(int i){
		animationListenerCreater.setVisibleAnim(true);
		//set image action
		screenImageAction.setImageResource(i);
		screenImageAction.startAnimation(animationListenerCreater.getFadeOutAnimation());
	}
}
