/*
 * Builds a vertical form in code with an address field, a digits-only port field and an OK button.
 * OK returns RESULT_OK with the typed text as extras and closes the screen. Leaving with back sets
 * no result, so the caller gets the platform's default RESULT_CANCELED.
 */
package com.obvonex.drivers.fptr.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

// Выбор сетевого устройства: адрес и порт ККМ, вводятся вручную
public class NetSearchActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		final EditText address = new EditText(this);
		address.setHint("IP-адрес");
		layout.addView(address);
		final EditText port = new EditText(this);
		port.setHint("Порт");
		port.setInputType(InputType.TYPE_CLASS_NUMBER);
		layout.addView(port);
		Button ok = new Button(this);
		ok.setText("OK");
		ok.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.putExtra("device_address", address.getText().toString());
				// The address text is also sent as the device name, so the caller gets the address
				// in both extras.
				intent.putExtra("device_name", address.getText().toString());
				// The port goes back as a string, which is empty when nothing was typed.
				intent.putExtra("device_port", port.getText().toString());
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		layout.addView(ok);
		setContentView(layout);
	}
}
