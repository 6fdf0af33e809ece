/*
 * Requests one firmware block asynchronously and reports the outcome only through the
 * ResponseCallBack. A successful reply passes the base64 "Data" field to onRequestFinish. A
 * session timeout, a non-"00" result or exhausted retries all end in onNetworkError.
 */
package com.renmelio.acquiring.handler;

import android.content.ContentValues;

import com.renmelio.acquiring.activity.Login;
import com.renmelio.acquiring.activity.MasterForm;
import com.renmelio.acquiring.core.Config;
import com.renmelio.acquiring.core.XmlManager;
import com.renmelio.acquiring.firmware.ResponseCallBack;
import com.renmelio.log.terminal.CustomLog;

import java.io.IOException;

public class GetFirmwareHandler extends InternetReader{
	private ResponseCallBack responseCallBack; 
	public GetFirmwareHandler(MasterForm context , String session_id, String termIdString, String auxString, 
			String manufString, int type, String deviceModel,int blockNumber,long offset,ResponseCallBack responseCallBack) {
			super(context);
			this.responseCallBack = responseCallBack;
			String reqXml = XmlManager.getFirmwareUpdate(session_id, termIdString, manufString, auxString, type,deviceModel,blockNumber,offset);
			doAsyncRequest(reqXml, context.getServerUrl());
		}

	@Override
	public void isSessionTimeout() {
		super.isSessionTimeout();
		responseCallBack.onNetworkError();
	}
	
	@Override
	public void onNetworkError(IOException e) {
		super.onNetworkError(e);
		CustomLog.d("ekv_net", "network error occured");
		// Resends the stored request body until the inherited reconnects counter reaches
		// Config.maxReconnect; with a limit of 3 that is up to four attempts before the callback
		// hears of the failure.
		if(reconnects < Config.maxReconnect){
			reconnects++;
			doAsyncRequest(reqbody, context.getServerUrl());
		}
		else {
			Login.incMsgNum();
			reconnects=0;
			responseCallBack.onNetworkError();
		}
	}
	
	@Override
	public void requestFinished(String result) {
		// Reset here so the next block request starts with a full set of retries.
		reconnects=0;
		final ContentValues cv = XmlManager.parseXml(result,"GetFirmware");
		prolongSession(getSessionTimeout(cv));
		if(cv.getAsString("ResultCode").equals("00")){
			String base64Code=cv.getAsString("Data");
			responseCallBack.onRequestFinish(base64Code);
		}
		else responseCallBack.onNetworkError();
	}
}
