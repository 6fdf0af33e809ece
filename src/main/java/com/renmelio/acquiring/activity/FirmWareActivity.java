/*
 * Runs a step-by-step firmware update screen for a card reader, where the statusWindow value
 * decides both what the Next button does and what DisplayElementsManager shows. The state is set
 * from the launching intent, from results returned by screens this activity starts, and from
 * network and reader callbacks, which all finish by calling displayInfo. The path goes from
 * downloading firmware, through choosing and connecting a reader, to installing, and ends in a
 * success or error window. Progress updates depend on onAllSizeFw having stored a non-zero
 * firmware count before either progress callback divides by it.
 */
package com.renmelio.acquiring.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renmelio.acquiring.R;
import com.renmelio.acquiring.core.Config;
import com.renmelio.acquiring.core.enums.FirmWareWindow;
import com.renmelio.acquiring.firmware.InitReaderFw;
import com.renmelio.acquiring.firmware.ReaderFirmWareCallback;
import com.renmelio.acquiring.firmware.ResponseCallBack;
import com.renmelio.acquiring.firmware.gui.AnimationListenerCreater;
import com.renmelio.acquiring.firmware.gui.DisplayElementsManager;
import com.renmelio.acquiring.firmware.util.ConstFw;
import com.renmelio.acquiring.firmware.util.FirmWareIntentUtil;
import com.renmelio.acquiring.firmware.util.SelectReaderType;

import java.util.ArrayList;
import java.util.List;

public class FirmWareActivity extends MasterForm implements ResponseCallBack,
		ReaderFirmWareCallback {

	public static final String PARAMETER_STATUS = "com.renmelio.acquiring.activity.FirmWareActivity.status";
	private TextView cancelUpdate;
	private TextView nextUpdate;
	private TextView textInfo;
	private TextView textUpdate;
	private TextView headUpdate;
	private ProgressBar pb_horizontal;
	private ImageView screenImage;
	private ImageView screenImageAction;
	private ImageView imageViewStep;
	private ResponseCallBack responseCallBack = this;
	private ReaderFirmWareCallback readerFirmWareCallback = this;
	private List<com.renmelio.acquiring.network.response.objects.Reader> readers = null;
	private FirmWareWindow statusWindow;
	private AnimationListenerCreater animationListenerCreater;
	private DisplayElementsManager displayElementsManager;
	SelectReaderType selectReaderType = new SelectReaderType();
	/**
	 * Total firmware count reported through onAllSizeFw; it is the divisor for both progress
	 * calculations, so it must be non-zero before they run.
	 */
	private int allSizeFw = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		sessionFlag = false;
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.firmware);
		lblCaption.setText(getString(R.string.update_firm_ware_caption));
		cancelUpdate = (TextView) findViewById(R.id.cancelUpdate);
		nextUpdate = (TextView) findViewById(R.id.nextUpdate);
		textInfo = (TextView) findViewById(R.id.textInfo);
		textUpdate = (TextView) findViewById(R.id.textUpdate);
		headUpdate = (TextView) findViewById(R.id.headUpdate);
		pb_horizontal = (ProgressBar) findViewById(R.id.pb_horizontal);
		screenImage = (ImageView) findViewById(R.id.screenImage);
		screenImageAction = (ImageView) findViewById(R.id.screenImageAction);
		imageViewStep = (ImageView) findViewById(R.id.imageViewStep);
		// выбор читалки
		Bundle extras = getIntent().getExtras();
		// With no extras, statusWindow stays null, none of the doNext branches match, and Next
		// does nothing until a callback or activity result sets a state.
		if (extras != null) {
			statusWindow = (FirmWareWindow) extras
					.getSerializable(PARAMETER_STATUS);
			if (statusWindow == FirmWareWindow.VIEW_READERS) {
				readers = (ArrayList<com.renmelio.acquiring.network.response.objects.Reader>) extras
						.getSerializable("com.renmelio.acquiring.activity.SelectReaderFw.readers");
			}
		}
		allSizeFw = 0;
		animationListenerCreater = new AnimationListenerCreater(this,
				screenImageAction);
		displayElementsManager = new DisplayElementsManager(context, textInfo,
				textUpdate, headUpdate, cancelUpdate, nextUpdate, screenImage,
				screenImageAction, imageViewStep, pb_horizontal);
		displayInfo();

		cancelUpdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doCancel.run();
			}
		});

		nextUpdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doNext.run();
			}
		});
	}

	private Runnable doCancel = new Runnable() {
		@Override
		public void run() {
			finish();
		}
	};

	// advances the update wizard according to the current window state
	private Runnable doNext = new Runnable() {
		@Override
		public void run() {
			// In LOAD_SERV the download is started asynchronously; onRequestFinish later moves the
			// screen to VIEW_READERS, and onNetworkError only changes the status text.
			if (statusWindow == FirmWareWindow.LOAD_SERV) {
				pb_horizontal.setVisibility(View.VISIBLE);
				Config.managerFwHandler.startLoadFw(FirmWareActivity.this,
						responseCallBack);
				textUpdate.setText(getString(R.string.text_loading_6));
			} else if (statusWindow == FirmWareWindow.VIEW_READERS) {
				statusWindow = FirmWareWindow.TURN_ON_READER;
				displayInfo();
			} else if (statusWindow == FirmWareWindow.TURN_ON_READER) {
				Config.managerFwHandler.setLoadMainMenu(false);
				FirmWareIntentUtil.startListReaders(context);
			} else if (statusWindow == FirmWareWindow.INIT_READER) {
				startReader();
			} else if (statusWindow == FirmWareWindow.ON_CONNECTED_READER) {
				InitReaderFw.startOperation();
				statusWindow = FirmWareWindow.INSTALL_PROCESS;
				displayInfo();
			}else if(statusWindow == FirmWareWindow.DISCONNECTED_READER){
				statusWindow = FirmWareWindow.INIT_READER;
				displayInfo();
				doNext.run();
			}else if(statusWindow == FirmWareWindow.FINISH_UPDATE){
				finish();
			}else if(statusWindow == FirmWareWindow.FINISH_ERROR){
				finish();
			}
		}
	};

	/**
	 * Leaving the body empty disables the back button, so the screen can only be left through
	 * Cancel or a finishing Next.
	 */
	@Override
	public void onBackPressed() {
	}
	
	/**
	 * Reader initialisation starts only when installFirmWare with false returns a non-null path
	 * for the selected reader type; otherwise nothing happens and the state is unchanged.
	 */
	private void startReader(){
		if(Config.managerFwHandler.installFirmWare(selectReaderType.getSelectTypeReader(), false)!=null){
			InitReaderFw.init(this.sessionIsAlive, this,readerFirmWareCallback);
		}
	}

	@Override
	public void onNetworkError() {
		textUpdate.setText(context.getString(R.string.error_code));
	}

	@Override
	public void onRequestFinish(String result) {
		statusWindow = FirmWareWindow.VIEW_READERS;
		displayInfo();
	}

	/**
	 * Adds one equal share per call using integer division; for example, with maxProgress 100 and
	 * allSizeFw 3, each call adds 33.
	 */
	@Override
	public void onProgressBarStatus() {
		int status = pb_horizontal.getProgress();
		pb_horizontal.setProgress(status + (ConstFw.maxProgress/allSizeFw));
	}

	/**
	 * Division happens before multiplication, so with maxProgress 100, allSizeFw 3 and size 2 the
	 * bar is set to 33 * 2 = 66, not 66.6 rounded.
	 */
	@Override
	public void startProgressBarStatus(int size) {
		pb_horizontal.setProgress(ConstFw.maxProgress/allSizeFw*size);		
		
	}


	@Override
	public void onAllSizeFw(int sizeAllFw) {
		this.allSizeFw = sizeAllFw;
		
	}
	

	/**
	 * The returned screen can replace statusWindow through PARAMETER_STATUS; if it reports
	 * INIT_READER, doNext runs at once to start the reader before the display is refreshed.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		Bundle extras = intent != null ? intent.getExtras() : null;
		if (extras != null) {
			statusWindow = (FirmWareWindow) extras
					.getSerializable(PARAMETER_STATUS);
		}
		if(statusWindow == FirmWareWindow.INIT_READER)
			doNext.run();
		displayInfo();
	}

	/**
	 * runOnUiThread runs the update immediately on the UI thread or posts it there from any other
	 * thread, so callbacks can call this from wherever they are delivered.
	 */
	private void displayInfo() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				displayElementsManager.displayInfo(statusWindow);				
			}
		});

	}

	@Override
	public void installProcess() {
		
	}

	@Override
	public String getPathFirmWare() {
		return Config.managerFwHandler.installFirmWare(selectReaderType.getSelectTypeReader(), true);
	}

	@Override
	public boolean getInstallFirmWare() {
		return true;
	}

	/**
	 * The finish window is shown first, then the update for the currently selected reader number
	 * is recorded through the shared firmware handler.
	 */
	@Override
	public void installSuccess() {
		statusWindow = FirmWareWindow.FINISH_UPDATE;
		displayInfo();
		Config.managerFwHandler.addDataUpdateOfReaders(SelectReaderType.getReaderNumber());
	}

	@Override
	public void installError() {
		statusWindow = FirmWareWindow.FINISH_ERROR;
		displayInfo();
	}

	

	@Override
	public String getNamePathError() {
		return null;
	}

	@Override
	public void onConnectedReader() {
		statusWindow = FirmWareWindow.ON_CONNECTED_READER;
		displayInfo();
	}

	/**
	 * A reader error moves to DISCONNECTED_READER, where pressing Next retries initialisation.
	 */
	@Override
	public void onErrorReader() {
		statusWindow = FirmWareWindow.DISCONNECTED_READER;
		displayInfo();
		
	}

};
