/*
 * Carries data over one connected Bluetooth socket for one remote device. run loops on blocking
 * reads and hands each chunk to a snapshot of the registered data receivers, while write sends
 * caller bytes from other threads. When the read loop hits end of stream or an IO error,
 * connectionLost marks the device disconnected, posts a message to the adapter's handler and
 * closes the socket. cancel and a failed write also close the socket, which makes the blocked read
 * fail and so sends teardown through that same path.
 */
package com.galsadex.bluetooth.ibridge;

import android.bluetooth.BluetoothSocket;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

class ConnectionThread extends Thread {
    private static final String TAG = "IBridgeConnectedThread";
    private final BluetoothSocket mmSocket;
    private final InputStream mmInStream;
    private final OutputStream mmOutStream;
    private final BluetoothIBridgeDevice mmDevice;
    private final BluetoothIBridgeAdapter.MyHandler mHandler;
    private ArrayList<BluetoothIBridgeAdapter.DataReceiver> mDataReceivers;
    private byte[] buffer;
    /**
     * Sizes the write staging buffer at 64 KiB, though write copies at most 1024 bytes into it.
     */
    private static final int MAX_LEN = 1024 * 64;

    public ConnectionThread(BluetoothSocket socket, BluetoothIBridgeDevice device,
                            BluetoothIBridgeAdapter.MyHandler handler, ArrayList<BluetoothIBridgeAdapter.DataReceiver> dataReceivers) {
        Log.d(TAG, "create ConnectedThread: " + device.getDeviceName());
        mmSocket = socket;
        mmDevice = device;
        mHandler = handler;
        mDataReceivers = dataReceivers;
        buffer = new byte[MAX_LEN];
        InputStream tmpIn = null;
        OutputStream tmpOut = null;

        // Get the Bluetooth socket input and output streams
        try {
            tmpIn = socket.getInputStream();
            tmpOut = socket.getOutputStream();
        } catch (IOException e) {
            Log.e(TAG, "temp sockets not created", e);
        }

        // Either stream stays null when the socket cannot supply it.
        mmInStream = tmpIn;
        mmOutStream = tmpOut;
    }

    @Override
    public void run() {
        Log.i(TAG, "BEGIN mConnectedThread");
        // One array is reused for every read, so received bytes are valid only until the next read
        // returns; receivers must copy them to keep them.
        byte[] buff = new byte[1024];

        // Keep listening to the InputStream while connected
        while (true) {
            try {
                // Read from the InputStream
                int bytesRead = mmInStream.read(buff);
                // A result of -1 means the remote side closed the stream.
                if (bytesRead == -1) {
                    connectionLost();
                    return;
                }
                mmDevice.buffer = buff;
                mmDevice.length = bytesRead;
                if (mDataReceivers != null) {
                    // Iterating a clone lets receivers be added or removed, even from inside a
                    // callback, without disturbing this loop.
                    ArrayList<BluetoothIBridgeAdapter.DataReceiver> datas = (ArrayList<BluetoothIBridgeAdapter.DataReceiver>) mDataReceivers.clone();
                    int size = datas.size();
                    for (int i = 0; i < size; i++) {
                        BluetoothIBridgeAdapter.DataReceiver dr = datas.get(i);
                        // Validity is rechecked before each receiver, so a device invalidated
                        // partway through dispatch stops getting data.
                        if (mmDevice.isValidDevice())
                            dr.onDataReceived(mmDevice, mmDevice.buffer, mmDevice.length);
                    }
                }
            } catch (IOException e) {
                Log.e(TAG, "disconnected", e);
                connectionLost();
                return;
            }
        }
    }

    private void connectionLost() {
        // Notify the handler that the connection was lost
        Message msg = mHandler.obtainMessage(2);
        msg.obj = mmDevice;
        // The device is marked disconnected before the message is sent, so the handler already
        // sees that state.
        if (mmDevice != null)
            mmDevice.connected(false);
        mHandler.sendMessage(msg);
        resetSocket(mmSocket);
    }

    public void write(byte[] buffer, int count) {
        try {
            // This local limit shadows the field, so a count of 1500 sends only the first 1024
            // bytes and the rest is not sent.
            int MAX_LEN = 1024;
            int count1 = Math.min(count, MAX_LEN);
            System.arraycopy(buffer, 0, this.buffer, 0, count1);
            BluetoothIBridgeAdapter.log("write data in Connections's ConnectionThread:" + count);
            mmOutStream.write(this.buffer, 0, count1);
            mmOutStream.flush();
        } catch (IOException e) {
            Log.e(TAG, "Exception during write", e);
            // Closing the socket ends the read loop, which reports the lost connection.
            resetSocket(mmSocket);
        }
    }

    public void cancel() {
        resetSocket(mmSocket);
    }

    @Override
    public boolean equals(Object o) {
        if (o == null)
            return false;
        if (!(o instanceof ConnectionThread))
            return false;
        // Threads compare equal when their devices do, so list lookups such as contains or remove
        // can match a thread by its device.
        return ((ConnectionThread) o).mmDevice.equals(mmDevice);
    }

    /**
     * Returns the remote device of this connection.
     */
    public BluetoothIBridgeDevice getDevice(){
        return mmDevice;
    }

    /**
     * Each close is attempted even if an earlier one throws, and a null socket is ignored; closing
     * the socket makes a pending read in run throw, which ends the loop.
     */
    static void resetSocket(BluetoothSocket socket){
        if(socket!=null){
            try {
                InputStream is = socket.getInputStream();
                if(is!=null)
                    is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                OutputStream os = socket.getOutputStream();
                if(os!=null)
                    os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
