package com.renmelio.acquiring.handler;

import android.content.ContentValues;

import com.renmelio.acquiring.activity.Type;
import com.renmelio.acquiring.core.XmlManager;
import com.renmelio.gui.CustomProgressDialog;
import com.renmelio.log.terminal.CustomLog;

/**
 * Sends one transaction the server asked to see during reconciliation (a DetailNotification),
 * synchronously inside the constructor, so the details go out one after another before the
 * reconciliation is finished.
 */
public class DetailSyncHandler extends InternetReader {

	public DetailSyncHandler(Type context, CustomProgressDialog pd, String msgNum, String imei,
			String opLogin, String session, String operDay, String transNum, String pan,
			String expDate, String trackLen, String origTransNum, String amount,
			String cardHolderName, String email, String transServerTime, String geoCoord,
			String panData, String trackData, String ksn, String confirmPhone, String signScan) {
		super(context);

		String reqXml = XmlManager.reconOrigTrans(msgNum, imei, opLogin, session, operDay, transNum,
				pan, expDate, trackLen, origTransNum, amount, cardHolderName, email,
				transServerTime, geoCoord, panData, trackData, ksn, confirmPhone, signScan);

		String result = doSyncRequest(reqXml, context.getServerUrl());
		ContentValues cv = XmlManager.parseXml(result, "Reconciliation");
		prolongSession(getSessionTimeout(cv));
		CustomLog.d("ekv_net", "detail of " + origTransNum + ": " + cv.getAsString("ResultCode"));
	}
}
