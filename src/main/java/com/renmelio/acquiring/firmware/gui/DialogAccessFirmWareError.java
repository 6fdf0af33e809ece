/*
 * Shows a one-button dialog with the firmware-update access error; pressing the button opens the
 * main menu when Config.managerFwHandler is set, then always finishes the activity.
 */
package com.renmelio.acquiring.firmware.gui;

import android.app.Activity;

import com.renmelio.acquiring.R;
import com.renmelio.acquiring.activity.MasterForm;
import com.renmelio.acquiring.core.Config;
import com.renmelio.acquiring.firmware.util.FirmWareIntentUtil;
import com.renmelio.gui.BasicDialog;

/**Класс отображает ошибку в ходе загрузки прошивок*/
public class DialogAccessFirmWareError {

	/**Метод создает диалог
	 * @param context - контекст основного окна*/
	public static void createDialog(final Activity context){
	 BasicDialog dialog=new BasicDialog(context);
	 dialog.setMessage(context.getString(R.string.error_access_update_reader));
	 dialog.setButton(new Runnable() {
		@Override
		public void run() {
			if(Config.managerFwHandler!=null){
				// The cast needs the activity to be a MasterForm whenever the handler is set.
				FirmWareIntentUtil.startIntentMainMenu((MasterForm) context,true);
			}
			context.finish();
		}
	});
	 dialog.show();
	}
	
}
