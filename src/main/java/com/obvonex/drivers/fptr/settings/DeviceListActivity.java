/*
 * Lets the user pick a Bluetooth device and returns its address and name to the calling activity
 * as the result. onCreate sets a cancelled result, registers one broadcast receiver for adapter
 * state, discovery and bonding events, and builds a sectioned list of bonded and newly found
 * devices. onStart either asks the system to enable Bluetooth or starts discovery. The flags
 * waitingForBluetoothEnabling and waitingForBonding block searches and list clicks while a request
 * is pending. A click parses the address out of the row text and either returns at once for an
 * already bonded device or starts bonding, and the receiver finishes the activity when bonding
 * succeeds.
 */
package com.obvonex.drivers.fptr.settings;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Set;

public class DeviceListActivity extends Activity {
	/**
	 * Keys of the result intent extras filled in by closeActivity(BluetoothDevice).
	 */
	public static final String EXTRA_DEVICE_ADDRESS = "device_address";
	public static final String EXTRA_DEVICE_NAME = "device_name";
	/**
	 * Request code for the enable-Bluetooth intent, matched in onActivityResult.
	 */
	private static final int REQUEST_ENABLE_BLUETOOTH = 1;
	
	private BluetoothAdapter btAdapter;
	/**
	 * Shows the two lists below under section headers. Every row in them is "name\naddress", a
	 * format the click listener and the duplicate check both rely on.
	 */
	private SeparatedListAdapter dataAdapter;
    private ArrayAdapter<String> mPairedDevicesArrayAdapter;
    private ArrayAdapter<String> mNewDevicesArrayAdapter;    
    /**
     * Set in onStart while the enable request is open and cleared by the STATE_ON broadcast; while
     * true, searches and list clicks are ignored.
     */
    private boolean waitingForBluetoothEnabling = false;    
    /**
     * True between startBounding and stopBounding; it blocks clicks, new searches and the
     * discovery-finished title reset.
     */
    private boolean waitingForBonding = false;

    /**
     * Device currently being bonded; while it is non-null, pairDeviceAndClose ignores further
     * requests, and the bond-state broadcast is compared against it.
     */
    private BluetoothDevice pairedDevice = null;  	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        overridePendingTransition(res.get(this, "fptr_pull_in_from_right", "anim"), res.get(this, "fptr_hold", "anim"));
		
        // Must come before setContentView; the indeterminate progress indicator is toggled while
        // searching and while bonding.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(res.get(this, "fptr_device_list", "layout"));
        // Cancelled is the default result, so leaving by Back or through any error path reports no
        // device.
        setResult(Activity.RESULT_CANCELED);

        btAdapter = BluetoothAdapter.getDefaultAdapter();
        if (btAdapter == null) {
        	// Returning here skips receiver registration and list setup.
        	closeActivity("Bluetooth адаптер не найден");
        	return;
        }
                
        // All four actions go to the same receiver, which dispatches on the action string.
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        this.registerReceiver(mReceiver, filter);
        filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        this.registerReceiver(mReceiver, filter);
        filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        this.registerReceiver(mReceiver, filter);  
        filter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        this.registerReceiver(mReceiver, filter);  
        
        mPairedDevicesArrayAdapter = new ArrayAdapter<String>(this,  res.get(this, "fptr_device_name", "layout"));
        mNewDevicesArrayAdapter = new ArrayAdapter<String>(this, res.get(this, "fptr_device_name", "layout"));

        dataAdapter = new SeparatedListAdapter(this);  

        // Bonded devices form the first section, devices found by discovery the second.
        dataAdapter.addSection("Подключенные устройства", mPairedDevicesArrayAdapter);  
        dataAdapter.addSection("Доступные устройства", mNewDevicesArrayAdapter);

        ListView listView = (ListView)findViewById(res.get(this, "listDevices", "id"));  
        listView.setAdapter(dataAdapter);
        listView.setOnItemClickListener(mDeviceClickListener);
	}
	
	private void showError(String message) {	
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}
	
	private void closeActivity(String message) {
		showError(message);
		finish();
	}
	
	/**
	 * Returns the device's address and name as an OK result; a null device leaves the activity
	 * open.
	 */
	private void closeActivity(BluetoothDevice device) {
		if (device == null) {
			return;
		}
		
        Intent intent = new Intent();        
        intent.putExtra(EXTRA_DEVICE_ADDRESS, device.getAddress());
        intent.putExtra(EXTRA_DEVICE_NAME, device.getName());        

        setResult(Activity.RESULT_OK, intent);
		finish();
	}
	
	@Override
	protected void onPause() {
		overridePendingTransition(res.get(this, "fptr_hold", "anim"), res.get(this, "fptr_pull_out_to_right", "anim"));
		super.onPause();
	}


    public void onStart() {
        super.onStart();

        // If Bluetooth is off, the system enable dialog is shown and discovery waits for the
        // STATE_ON broadcast instead of starting here.
        if (btAdapter.isEnabled() == false) {
        	waitingForBluetoothEnabling = true;
        	Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, REQUEST_ENABLE_BLUETOOTH);
        }
        else {
        	startSearchDevices();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // the receiver is only registered when an adapter was found
        if (btAdapter != null) {
            btAdapter.cancelDiscovery();
            this.unregisterReceiver(mReceiver);
        }
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(res.get(this, "fptr_activity_settings", "menu"), menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// The find-devices menu item restarts the search, subject to the same guards as
    	// startSearchDevices.
    	if (item.getItemId() == res.get(this, "menu_find_devices", "id")) {
            startSearchDevices();
    	}    	
    	
    	return super.onOptionsItemSelected(item);
    }
    
    /**
     * Only a refusal is handled here; on success the STATE_ON broadcast clears the waiting flag
     * and starts the search.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_ENABLE_BLUETOOTH) {
        	if (resultCode != Activity.RESULT_OK) {
        		closeActivity("Не удалось включить модуль Bluetooth");
        	}
        }
    }
    
    private void startSearchDevices() {
    	// Ignored while the enable request or a bond is pending, and when the adapter is off.
    	if (waitingForBluetoothEnabling || waitingForBonding) {
            return;
        }

        if (btAdapter.isEnabled() == false) {
        	return;
        }

    	startDiscovery();
    }    
    
    /**
     * Rebuilds both sections: bonded devices are listed straight from the adapter, while found
     * devices are cleared and refilled as ACTION_FOUND broadcasts arrive. A running discovery is
     * cancelled first so the scan starts over.
     */
    private void startDiscovery() {
        mNewDevicesArrayAdapter.clear();
        mPairedDevicesArrayAdapter.clear();

        Set<BluetoothDevice> pairedDevices = btAdapter.getBondedDevices();
        if (pairedDevices.size() > 0) {
            for (BluetoothDevice device : pairedDevices) {
            	mPairedDevicesArrayAdapter.add(device.getName() + "\n" + device.getAddress());
            }
        }

        dataAdapter.notifyDataSetChanged();

        setProgressBarIndeterminateVisibility(true);
        setTitle("Поиск устройств...");

        if (btAdapter.isDiscovering()) {
            btAdapter.cancelDiscovery();
        }
        
        btAdapter.startDiscovery();
    }
    
    /**
     * Only restores the title and progress indicator; it does not cancel discovery.
     */
    private void stopDiscovery() {
    	setProgressBarIndeterminateVisibility(false);
    	setTitle("Выбор устройства");
    }
    

    /**
     * Disables the list so no second device can be chosen, and records the target for the
     * bond-state broadcast.
     */
    private void startBounding(BluetoothDevice pairedDevice) {
    	((ListView)findViewById(res.get(this, "listDevices", "id"))).setEnabled(false);
    	this.pairedDevice = pairedDevice;
        setProgressBarIndeterminateVisibility(true);
        setTitle("Сопряжение...");
        waitingForBonding = true;
    }
    
    private void stopBounding() {
    	waitingForBonding = false;
        setProgressBarIndeterminateVisibility(false);
    	setTitle("Выбор устройства");   
    	this.pairedDevice = null;
    	((ListView)findViewById(res.get(this, "listDevices", "id"))).setEnabled(true);
    }
    
    /**
     * Resolves the address to a BluetoothDevice and hands it to pairDevice; does nothing while
     * another device is being bonded. getRemoteDevice throws IllegalArgumentException on a
     * malformed address, which leaves remoteDevice null so the click has no effect.
     */
    private void pairDeviceAndClose(String deviceAddress, String deviceName) {
    	if (pairedDevice != null) {
    		return;
    	}
    	
        BluetoothDevice remoteDevice = null;
        
        try {
        	// getRemoteDevice accepts only upper-case hex digits, hence the conversion.
        	remoteDevice = btAdapter.getRemoteDevice(deviceAddress.toUpperCase(Locale.getDefault()));
        } catch (IllegalArgumentException e) {
        }
        
        if (remoteDevice != null) {
        	pairDevice(remoteDevice);
        }
    }
    
    private void pairDevice(BluetoothDevice device) {
    	int bondState = device.getBondState();
    	
    	// An already bonded device is returned at once without pairing.
    	if (bondState == BluetoothDevice.BOND_BONDED) {
    		closeActivity(device);    		
    		return;
    	}
    	
    	// Any other state is ignored; BONDING still falls through, so createBond is called again
    	// for a bond already in progress.
    	if (bondState != BluetoothDevice.BOND_NONE && bondState != BluetoothDevice.BOND_BONDING) {
    		return;
    	}    	
    	    	  	
    	// startBounding runs before createBond so the bond-state broadcast finds waitingForBonding
    	// and pairedDevice set; if the call throws, stopBounding undoes it.
    	startBounding(device);
            
        try {
        	// createBond is invoked through reflection
        	Method method = device.getClass().getMethod("createBond", (Class[]) null);
        	method.invoke(device, (Object[]) null);
           } catch (Exception e) {
               e.printStackTrace();
               stopBounding();
        }        
    }    
    
    
    private AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        	if (waitingForBonding || waitingForBluetoothEnabling) {
        		return;
        	}
        	
            btAdapter.cancelDiscovery();
            
            // A Bluetooth address is 17 characters (six hex pairs and five colons), so the last 17
            // characters are the address and the name ends 18 characters from the end, before the
            // newline. For the name "Printer", the row is 25 characters long: address =
            // substring(8), name = substring(0, 7).
            String info = ((TextView) view).getText().toString();
            String address = info.substring(info.length() - 17);            
            String name = info.substring(0, info.length() - 18); 

            pairDeviceAndClose(address, name);
        }
    };    

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                
                // Bonded devices are skipped because startDiscovery already lists them in the
                // first section.
                if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                	return;
                }
            	
                String deviceName = device.getName();
                String deviceAddress = device.getAddress();
                // An unnamed device still gets a row, with an empty name line.
                if (deviceName == null) {
                	deviceName = "";
                }
                
                // A device can be reported more than once per scan; rows are compared by their
                // trailing 17-character address so each address appears once.
                boolean find = false;
                for (int i = 0; i < mNewDevicesArrayAdapter.getCount(); ++i) {
                	String str = mNewDevicesArrayAdapter.getItem(i);
                	if (str.substring(str.length() - 17).equals(deviceAddress)) {
                		find = true;
                		break;
                	}
                }
                
                if (!find) {
                	mNewDevicesArrayAdapter.add(deviceName + "\n" + deviceAddress);
                	dataAdapter.notifyDataSetChanged();
                }
                
            } 
            else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
            	// While bonding, the title and progress indicator belong to the bonding state, so
            	// they are left alone.
            	if (!btAdapter.isDiscovering() && !waitingForBonding) {
            		stopDiscovery();
            	}
            }
            else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            	final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            	
            	switch (state) {
            	case  BluetoothAdapter.STATE_ON:
            		// Only an enable requested by onStart triggers a search here.
            		if (waitingForBluetoothEnabling) {
            			waitingForBluetoothEnabling = false;
            			startSearchDevices();
            		}
            		break;
            	case BluetoothAdapter.STATE_OFF:
            		closeActivity("Bluetooth адаптер выключен");
            		break;
            	}
            }
            else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {            	
                // Only a transition out of BONDING for the device chosen here is handled; bond
                // changes of other devices are ignored.
                final int prevState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, -1);
                final int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                
                if (waitingForBonding && pairedDevice.equals(device) && prevState == BluetoothDevice.BOND_BONDING) {
                	if (state == BluetoothDevice.BOND_BONDED) {
                		closeActivity(pairedDevice);
                	}
                	else if (state == BluetoothDevice.BOND_NONE) {
                		showError("Ошибка при установке сопряжения с устройством");	
                	}
                	
                	// Runs for both outcomes, re-enabling the list and clearing pairedDevice.
                	stopBounding();
                }
            }
        }
    };
}
