/*
 * Firmware-update screen that lists the readers passed in the intent and waits for the user to
 * pick one. A tap parses the reader's type code, records the type and number in SelectReaderType,
 * and records the reader name and parsed type in Config. It then enables the update button. A type
 * code that cannot be parsed disables the button again. Pressing the button returns RESULT_OK with
 * the INIT_READER status, and the back key is ignored.
 */
package com.renmelio.acquiring.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renmelio.acquiring.R;
import com.renmelio.acquiring.adapter.ReadersFirmwareAdapter;
import com.renmelio.acquiring.core.Config;
import com.renmelio.acquiring.core.enums.FirmWareWindow;
import com.renmelio.acquiring.firmware.ListOfReaders;
import com.renmelio.acquiring.firmware.util.SelectReaderType;

import java.util.ArrayList;

public class SelectReaderFw extends MasterForm {

	private Context context;
	private ArrayList<com.renmelio.acquiring.network.response.objects.Reader> readers = null;
	private ListView lstReaders;
	private TextView nextUpdate;
	private TextView headUpdate;
	private TextView cancelUpdate;
	private ImageView screenImage;
	private TextView textUpdate;
	private TextView textInfo;
	private ReadersFirmwareAdapter readersAdapter;
	public static final String PARAMETER_READERS = "com.renmelio.acquiring.activity.SelectReaderFw.readers";
	/**
	 * Uses the same key string as SelectReader.PARAMETER_TYPE.
	 */
	public static final String PARAMETER_TYPE = "com.renmelio.acquiring.activity.SelectReader.type";
	private ListOfReaders listOfReaders;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;

		setContentLayout(R.layout.firmware);
		lblCaption.setText(getString(R.string.caption_head_firmware));
		lstReaders = (ListView) findViewById(R.id.lstReaderFw);
		screenImage = (ImageView) findViewById(R.id.screenImage);
		textInfo = (TextView) findViewById(R.id.textInfo);

		textUpdate = (TextView) findViewById(R.id.textUpdate);
		headUpdate = (TextView) findViewById(R.id.headUpdate);
		cancelUpdate = (TextView) findViewById(R.id.cancelUpdate);
		nextUpdate = (TextView) findViewById(R.id.nextUpdate);
		// Start state: only the list and a disabled update button are active, and the button stays
		// disabled until a tap parses a type code.
		textInfo.setVisibility(View.INVISIBLE);
		screenImage.setVisibility(View.INVISIBLE);
		headUpdate.setVisibility(View.INVISIBLE);
		cancelUpdate.setVisibility(View.INVISIBLE);
		nextUpdate.setEnabled(false);
		lstReaders.setVisibility(View.VISIBLE);
        nextUpdate.setText(getString(R.string.button_update_fw));
        textUpdate.setText(getString(R.string.text_listreader_fw_1));
		
		listOfReaders = new ListOfReaders();
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			readers = (ArrayList<com.renmelio.acquiring.network.response.objects.Reader>) extras.getSerializable(PARAMETER_READERS);
		}

		// With a null or empty list no adapter is set, so no rows exist and the click listener
		// never fires.
		if (readers != null && readers.size() > 0) {
			readersAdapter = new ReadersFirmwareAdapter(context, readers);
			lstReaders.setAdapter(readersAdapter);
		}
		lstReaders.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int readerType = -1;
				// If the parse throws, the SelectReaderType calls below are skipped, so its
				// selection is left unchanged.
				try {
					readerType = Integer.parseInt(readers.get(position).getReaderType().getCode());
					SelectReaderType selectReaderType = new SelectReaderType();
					selectReaderType.setSelectTypeReader(readers.get(position).getReaderType());
					SelectReaderType.setReaderNumber(readers.get(position).getReaderNumber());
				} catch (Exception exc) {
					// a non-numeric type code leaves Config untouched and Next disabled
					nextUpdate.setEnabled(false);
					// Returning here skips the Config update, so Config keeps any earlier valid
					// pick while the button is disabled.
					return;
				}

				// Config gets the reader name, while SelectReaderType above got the reader number.
				Config.readerNumber = readers.get(position).getReaderName();
				Config.readerType = readerType;
				
                // Only the tapped row is marked here; an earlier selected row is not cleared by
                // this code.
                view.setSelected(true);
                // Enabled only after the type code was parsed.
                nextUpdate.setEnabled(true);
			}
		});
		nextUpdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doNextAction.run();
			}
		});
	}

	@Override
	public String getNamePathError() {
		return null;
	}

	/**
	 * The empty override makes the back key do nothing, so the update button is this class's way
	 * out.
	 */
	@Override
	public void onBackPressed() {

	}

	private Runnable doNextAction = new Runnable() {
		@Override
		public void run() {
			// The caller reads the INIT_READER status under the FirmWareActivity status key, sent
			// together with RESULT_OK.
			Intent intentThis = new Intent();
			intentThis.putExtra("com.renmelio.acquiring.activity.FirmWareActivity.status", FirmWareWindow.INIT_READER);
			setResult(RESULT_OK, intentThis);
			finish();
		}
	};

}
