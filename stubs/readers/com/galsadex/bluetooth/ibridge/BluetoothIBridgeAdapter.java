// Stand-in for the iBridge Bluetooth library's adapter (used by the reader SDK's
// VPosBluetooth_VER2): an SPP client over android.bluetooth that connects by MAC, streams received
// bytes to the registered receivers through ConnectionThread and sends raw bytes.
package com.galsadex.bluetooth.ibridge;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

/**
 * connectDevice opens the socket on a new thread and only then adds a ConnectionThread to
 * connections, so a true return only means the attempt has started, and send or disconnectDevice
 * find nothing until that thread has connected. A MESSAGE_CONNECTION_LOST message carrying the
 * device is handled on the main thread, where it removes the device's entry and marks the device
 * disconnected.
 */
public class BluetoothIBridgeAdapter {
    private static final String TAG = "IBridgeAdapter";
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final int MESSAGE_CONNECTION_LOST = 2;

    private final ArrayList<DataReceiver> dataReceivers = new ArrayList<DataReceiver>();
    private final ArrayList<ConnectionThread> connections = new ArrayList<ConnectionThread>();
    private final MyHandler handler;

    public interface DataReceiver {
        void onDataReceived(BluetoothIBridgeDevice device, byte[] data, int len);
    }

    static class MyHandler extends Handler {
        private final BluetoothIBridgeAdapter adapter;

        MyHandler(BluetoothIBridgeAdapter adapter) {
            super(Looper.getMainLooper());
            this.adapter = adapter;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MESSAGE_CONNECTION_LOST && msg.obj instanceof BluetoothIBridgeDevice) {
                adapter.removeConnection((BluetoothIBridgeDevice) msg.obj);
            }
        }
    }

    public BluetoothIBridgeAdapter(Context context) {
        this.handler = new MyHandler(this);
    }

    static void log(String message) {
        Log.d(TAG, message);
    }

    public void registerDataReceiver(DataReceiver receiver) {
        synchronized (dataReceivers) {
            if (!dataReceivers.contains(receiver)) {
                dataReceivers.add(receiver);
            }
        }
    }

    public void unregisterDataReceiver(DataReceiver receiver) {
        synchronized (dataReceivers) {
            dataReceivers.remove(receiver);
        }
    }

    public boolean isEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public boolean connectDevice(final BluetoothIBridgeDevice device) {
        final BluetoothDevice bluetoothDevice = device.getBluetoothDevice();
        if (bluetoothDevice == null || !isEnabled()) {
            return false;
        }
        new Thread() {
            @Override
            public void run() {
                BluetoothSocket socket = null;
                try {
                    socket = bluetoothDevice.createRfcommSocketToServiceRecord(SPP_UUID);
                    socket.connect();
                } catch (IOException | SecurityException e) {
                    log("connect failed: " + e);
                    ConnectionThread.resetSocket(socket);
                    return;
                }
                ConnectionThread connection = new ConnectionThread(socket, device, handler, dataReceivers);
                synchronized (connections) {
                    connections.add(connection);
                }
                device.connected(true);
                connection.start();
            }
        }.start();
        return true;
    }

    public void disconnectDevice(BluetoothIBridgeDevice device) {
        ConnectionThread connection = removeConnection(device);
        if (connection != null) {
            connection.cancel();
        }
    }

    public void send(BluetoothIBridgeDevice device, byte[] data, int len) {
        ConnectionThread connection = findConnection(device);
        if (connection != null) {
            connection.write(data, len);
        }
    }

    public void destroy() {
        ArrayList<ConnectionThread> all;
        synchronized (connections) {
            all = new ArrayList<ConnectionThread>(connections);
        }
        for (ConnectionThread connection : all) {
            disconnectDevice(connection.getDevice());
        }
        synchronized (dataReceivers) {
            dataReceivers.clear();
        }
    }

    private ConnectionThread findConnection(BluetoothIBridgeDevice device) {
        synchronized (connections) {
            for (ConnectionThread connection : connections) {
                if (connection.getDevice().equals(device)) {
                    return connection;
                }
            }
        }
        return null;
    }

    private ConnectionThread removeConnection(BluetoothIBridgeDevice device) {
        ConnectionThread connection = findConnection(device);
        if (connection != null) {
            synchronized (connections) {
                connections.remove(connection);
            }
        }
        device.connected(false);
        return connection;
    }
}
