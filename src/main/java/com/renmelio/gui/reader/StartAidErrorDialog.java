/*
 * Checks application identifier sets and reports a bad format through the reader DialogClose,
 * which closes the activity once confirmed.
 */
package com.renmelio.gui.reader;

import com.renmelio.acquiring.R;
import com.renmelio.util.ApidKeyUtil;
import com.roam.roamreaderunifiedapi.data.ApplicationIdentifier;

import java.util.Set;

public class StartAidErrorDialog {
	
	private android.content.Context context;

	public StartAidErrorDialog(android.content.Context ctx) {
		context = ctx;
	}

	/**
	 * Returns true if any enabled check fails; apids are checked with flag false and params with
	 * flag true, so if both fail, two dialogs open.
	 */
	public boolean start(boolean APID, boolean PARAM, Set<ApplicationIdentifier> apids, Set<ApplicationIdentifier> params){
		ApidKeyUtil apidKeyUtil = new ApidKeyUtil();
		boolean error = false;
		DialogClose close = new DialogClose(context);

		if(APID) {
			if(!apidKeyUtil.managerRegularExpr(apids, false)){
				close.createDialog(context.getString(R.string.aid_format_error));
				error = true;
			}
		}
		if(PARAM){
			if(!apidKeyUtil.managerRegularExpr(params, true)){
				close.createDialog(context.getString(R.string.aid_format_error));
				error = true;
			}
		}	
		return error;
	}
}
