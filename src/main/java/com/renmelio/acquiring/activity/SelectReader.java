/*
 * Lists the readers passed in the launching intent and lets the user move on in one of two ways,
 * chosen by the workflow extra. In the "select" flow, tapping a row stores that reader's name and
 * parsed type code in Config. It then opens ActivateReader for the CardPrepaid payment flow with
 * type 0. Otherwise it opens the reader screen, but only if RegularFirmWareMandatory allows the
 * reader's firmware, and shows an error dialog if it does not. In any other flow, the Next button
 * ends the screen with result 104.
 */
package com.renmelio.acquiring.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.renmelio.acquiring.BaseAppUtils;
import com.renmelio.acquiring.R;
import com.renmelio.acquiring.adapter.ReadersAdapter;
import com.renmelio.acquiring.core.Config;
import com.renmelio.acquiring.firmware.RegularFirmWareMandatory;
import com.renmelio.acquiring.firmware.gui.DialogAccessFirmWareError;
import com.renmelio.interfaces.spire.SpireControllerPrototype;
import com.renmelio.util.reader.types.ReaderMatchType;

import java.util.ArrayList;

public class SelectReader extends MasterForm {
	public static final String PARAMETER_READERS = "com.renmelio.acquiring.activity.SelectReader.readers";
	public static final String PARAMETER_TYPE = "com.renmelio.acquiring.activity.SelectReader.type";
	public static final String PARAMETER_WORKFLOW = "com.renmelio.acquiring.activity.SelectReader.workflow";
	public static final String FLOW_SELECT = "select";
	public static final String FLOW_REGISTER = "register";
	public static final String PARAMETER_SUMM_RUB = "com.renmelio.acquiring.activity.SelectReader.summRub";
	public static final String PARAMETER_SUMM_COP = "com.renmelio.acquiring.activity.SelectReader.summCop";

	private Context context;
	private ReadersAdapter readersAdapter;
	private ArrayList<com.renmelio.acquiring.network.response.objects.Reader> readers = null;
	/**
	 * Stays 0 when there are no extras, and Bundle.getInt also returns 0 when the key is missing,
	 * so 0 is the default type.
	 */
	private int type = 0;
	/**
	 * Replaced only by a non-null extra, so it is never null when equals is called below; any
	 * value other than "select" takes the Next-button branch.
	 */
	private String workFlow = FLOW_SELECT;
	private Button btnNext;
	private ListView lstReaders;

	/**
	 * Both amounts are forwarded to the reader screen only when they are non-null.
	 */
	private String summRub = null;
	private String summCop = null;

	// overriding

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentLayout(R.layout.select_reader);
		imgBack.setVisibility(View.VISIBLE);
		lblCaption.setText(getString(R.string.select_reader_caption));
		btnNext = (Button) findViewById(R.id.btnNext);
		lstReaders = (ListView) findViewById(R.id.lstReader);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			readers = (ArrayList<com.renmelio.acquiring.network.response.objects.Reader>) extras.getSerializable(PARAMETER_READERS);
			type = extras.getInt(PARAMETER_TYPE);
			String wf = extras.getString(PARAMETER_WORKFLOW);
			if (wf != null) {
				workFlow = wf;
			}
			summRub = extras.getString(PARAMETER_SUMM_RUB);
			summCop = extras.getString(PARAMETER_SUMM_COP);
		}

		// Config.readers and the adapter are set only for a non-empty list; otherwise
		// Config.readers keeps its earlier value and the list shows no rows.
		if (readers != null && readers.size() > 0) {
			Config.readers = readers;
			readersAdapter = new ReadersAdapter(context, readers);
			lstReaders.setAdapter(readersAdapter);
		}

		if (workFlow.equals(FLOW_SELECT)) {
			btnNext.setVisibility(View.INVISIBLE);
			lstReaders.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// A non-numeric type code keeps -1.
					String readerNumber = readers.get(position).getReaderName();
					int readerType = -1;
					try {
						// Any exception counts as non-numeric here, including a null code, since
						// parseInt(null) throws; for example code "3" gives 3 and "A1" gives -1.
						readerType = Integer.parseInt(readers.get(position).getReaderType().getCode());

					} catch (Exception exc) {
						// non-numeric values keep the -1 defaults
					}

					ReaderMatchType readerMatchType = new ReaderMatchType();
					readerMatchType.memoryNameReader(readerNumber);

					// Stored before any branch, so the pick stays in Config even when the firmware
					// check below fails.
					Config.readerNumber = readerNumber;
					Config.readerType = readerType;

					// The null check comes first so that equals is never called on null; this path
					// skips the firmware check and passes no type or amounts.
					if (Config.paymentWorkFlow != null && Config.paymentWorkFlow.equals("CardPrepaid") && type == 0) {
						Intent intent = new Intent(SelectReader.this, ActivateReader.class);
						startActivityForResult(intent, 1);
					} else {
						Intent intent = new Intent(SelectReader.this, BaseAppUtils.getExtendedClass(Reader.class));
						intent.putExtra("com.renmelio.acquiring.activity.Reader.type", type);
						if (summRub != null) {
							intent.putExtra("com.renmelio.acquiring.activity.Reader.summRub", summRub);
						}
						if (summCop != null) {
							intent.putExtra("com.renmelio.acquiring.activity.Reader.summCop", summCop);
						}

						// The firmware check uses the reader number and type, while
						// Config.readerNumber above holds the reader name.
						com.renmelio.acquiring.network.response.objects.Reader reader = readers.get(position);
						boolean accessOperation = RegularFirmWareMandatory.isAccessOperation(Config.managerFwHandler, reader.getReaderNumber(), reader.getReaderType());
						// On refusal only the dialog appears, no screen is started, and the user
						// stays on this list.
						if(!accessOperation)
						{
							DialogAccessFirmWareError.createDialog((Activity) context);
						}
						else
						{
							startActivityForResult(intent, 1);
						}
					}
				}
			});
		} else {
			new OnClick(btnNext, onNext, false);
		}
	}

	@Override
	public String getNamePathError() {
		return null;
	}

	// events

	private Runnable onNext = new Runnable() {
		@Override
		public void run() {
			// The result is set before finish so that the caller receives 104; the device is
			// stopped only for a Spire controller.
			setResult(104);
			if (Config.controller.controllerPrototype instanceof SpireControllerPrototype) {
				Config.controller.stopDevice();
			}
			finish();
		}
	};

}
