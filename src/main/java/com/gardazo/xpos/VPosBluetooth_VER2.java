/*
 * Singleton Bluetooth transport to a POS device over the iBridge adapter. open() connects to the
 * device at the selected address and registers this object as the data receiver. write() clears
 * the shared receive buffer and sends a request. The adapter then calls onDataReceived, which
 * appends bytes to that buffer under a shared lock, while read() polls the buffer until it holds
 * one complete frame. Calls go setContext, setSelectedAddress, open, then write before each read,
 * since read returns an empty array unless the last write sent data.
 */
package com.gardazo.xpos;

import android.content.Context;

import com.galsadex.bluetooth.ibridge.BluetoothIBridgeAdapter;
import com.galsadex.bluetooth.ibridge.BluetoothIBridgeDevice;

/**
 * Bluetooth communication class built on the IVT iBridge library.
 */
public class VPosBluetooth_VER2 extends VPosBase implements
        BluetoothIBridgeAdapter.DataReceiver {
    /**
     * Created lazily by getInstance on first call and returned unchanged afterwards.
     */
    private static VPosBluetooth_VER2 instance = null;
    private Context mContext;
    /********
     * bluetooth
     *************/
    private String selectedAddress = "";// Selected device address
    private boolean isOpen = false;
    /**
     * Set true only after write hands data to the adapter; while false, read returns an empty
     * array at once.
     */
    private boolean awaitingResponse = false;
    private BluetoothIBridgeDevice selectedDevice = null;
    private BluetoothIBridgeAdapter bluetoothAdapter = null;
    /**
     * True while a connect attempt is pending; cleared when the adapter is disabled or
     * connectDevice returns false, and open waits for a connection only while it stays true.
     */
    private boolean connecting;
    /**
     * Guards receiveBuffer and receivedLength between the adapter's onDataReceived callback and
     * read/write, and also isOpen and connecting.
     */
    private Object lock = new Object();

    /**
     * Holds the current response from index 0, with receivedLength counting the valid bytes.
     */
    private byte[] receiveBuffer;
    private int receivedLength;
    /**
     * 10 KiB cap on one response; a chunk that would pass it is dropped.
     */
    private static final int BUFFER_SIZE = 10 * 1024;

    private VPosBluetooth_VER2() {
        connecting = false;
        receiveBuffer = new byte[BUFFER_SIZE];
        receivedLength = 0;
    }

    /**
     * get the context object
     *
     * @return the context
     */
    protected Context getContext() {
        return mContext;
    }

    /**
     * set context object
     *
     * @param ct the context
     */
    protected void setContext(Context ct) {
        VPosLog.debug("VPosBluetooth_IVT: setmContext: " + ct);
        this.mContext = ct;
    }

    /**
     * get address
     *
     * @return Returns the selected address value
     */
    protected String getSelectedAddress() {
        return selectedAddress;
    }

    /**
     * Set address
     *
     * @param address Device Address
     */
    protected void setSelectedAddress(String address) {
        this.selectedAddress = address;

        // A null or empty address acts as a reset: the receiver is unregistered, the device
        // disconnected and the adapter destroyed, so the next open builds a new one.
        if ((address == null) || ("".equals(address))) {
            try {
                if (bluetoothAdapter != null) {
                    if (isOpen) {
                        bluetoothAdapter.unregisterDataReceiver(this);
                    }
                    if ((selectedDevice != null) && (selectedDevice.isConnected())) {
                        bluetoothAdapter.disconnectDevice(selectedDevice);
                    }
                    if (bluetoothAdapter != null) {
                        bluetoothAdapter.destroy();//Destroy the object
                        bluetoothAdapter = null;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Cleared for any address, so the next open creates the device from the new address.
        selectedDevice = null;
    }

    /**
     * Static methods: initialize
     *
     * @return VPosBluetooth_VER2 instance
     */
    public static VPosBluetooth_VER2 getInstance() {
        if (instance == null)
            instance = new VPosBluetooth_VER2();
        return instance;
    }

    /**
     * Open Bluetooth connection Returns true if the connection is successful
     */
    @Override
    public boolean open() {

        VPosLog.info("VPosBluetooth_IVT: open: " + isOpen);
        if ((getSelectedAddress() == null) || ("".equals(getSelectedAddress()))) {
            VPosLog.debug("VPosBluetooth_IVT: bluetooth address is null");
            return false;
        }
        // Device and adapter are created lazily and reused across opens until the address is
        // reset.
        if (selectedDevice == null)
            selectedDevice = BluetoothIBridgeDevice
                    .createBluetoothIBridgeDevice(selectedAddress);
        if (bluetoothAdapter == null)
            bluetoothAdapter = new BluetoothIBridgeAdapter(mContext);
        VPosLog.debug("VPosBluetooth_IVT: open state isOpen : " + isOpen
                + " ,mSelectedDevice.isConnected(): "
                + selectedDevice.isConnected());
        // Registration happens only when not already open; a failed open unregisters again below.
        if (!isOpen) {
            bluetoothAdapter.registerDataReceiver(this);
        }
        // Already connected: mark open and skip the connect wait.
        if (selectedDevice.isConnected()) {
            isOpen = true;
            return true;
        }

        synchronized (lock) {
            isOpen = false;
            connecting = true;
        }

        if (bluetoothAdapter.isEnabled()) {
            if (!bluetoothAdapter.connectDevice(selectedDevice)) {
                synchronized (lock) {
                    connecting = false;
                }
            }
        } else {
            synchronized (lock) {
                connecting = false;
            }
        }

        // First waits up to about 1.1 s (11 polls of 100 ms) while the device still reports
        // connected, then up to 101 polls of 200 ms for it to report connected; the post-increment
        // leaves timeout at 101 on expiry, so a connection after 5 polls gives timeout 5 and open
        // succeeds.
        if (connecting) {
            VPosLog.trace("VPosBluetooth_IVT: mSelectedDevice.isConnected() = "
                    + selectedDevice.isConnected());
            int timeout = 0;
            while (selectedDevice.isConnected() == true) {
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (timeout++ == 10) {
                    break;
                }
            }
            timeout = 0;
            while (selectedDevice.isConnected() == false) {
                try {
                    Thread.sleep(200L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (timeout++ == 100) {
                    VPosLog.trace("VPosBluetooth_IVT: open time out");
                    isOpen = false;
                    break;
                }
            }
            VPosLog.trace("VPosBluetooth_IVT: open i = " + timeout);
            if (timeout < 101) {// Connected before the timeout
                isOpen = true;
            }
        }
        // A failed open leaves no receiver registered.
        if ((bluetoothAdapter != null) && (isOpen == false)) {
            bluetoothAdapter.unregisterDataReceiver(this);
        }

        return isOpen;
    }

    @Override
    public void close() {
        VPosLog.info("VPosBluetooth_IVT: close isOpen: " + isOpen);
        // Raising the quit flag makes a running read loop stop and return an empty array.
        setNeedQuit(true);

        if (bluetoothAdapter != null && isOpen) {
            bluetoothAdapter.unregisterDataReceiver(this);
            synchronized (lock) {
                isOpen = false;
            }
        }
        synchronized (lock) {
            isOpen = false;
        }
    }

    /**
     * Zeroes the count and the four header bytes so a stale header is not taken for a new frame.
     */
    private void resetReceiveBuffer() {
        synchronized (lock) {
            receivedLength = 0;
            for (int i = 0; i < 4; i++) {
                receiveBuffer[i] = 0;
            }
        }
    }

    @Override
    public byte[] read() {
        byte[] buf = new byte[0];

        try {
            if (!awaitingResponse)
                return buf;
            int bytes = 0;
            int tempLen = 0;
            // Polls every 200 ms; ends on quit, disconnection, a complete frame, surplus bytes or
            // a wrong first byte, and otherwise keeps waiting.
            while (!isNeedQuit()) {
                Thread.sleep(200L);
                if ((selectedDevice != null) && (selectedDevice.isConnected() == false)) {
                    VPosLog.debug("VPosBluetooth_IVT: read >> is not connected");
                    break;
                }
                synchronized (lock) {
                    bytes = receivedLength;
                }

                if ((bytes > 0) && (bytes != tempLen)) {
                    byte[] tempData = new byte[bytes];
                    System.arraycopy(receiveBuffer, 0, tempData, 0, bytes);
                    VPosLog.trace(">>(" + bytes + ")[" + HexUtil.toHex(tempData) + "]");
                }

                // A frame is byte 77, a two-byte big-endian length (byte 1 used signed, byte 2
                // made unsigned), the payload and one more byte; with bytes 77, 0, 5 the frame is
                // complete at 9 bytes.
                if (bytes > 3) {
                    if (receiveBuffer[0] == 77) {
                        int dataLen = (int) receiveBuffer[1] * 256
                                + ((int) receiveBuffer[2] < 0 ? 256
                                + (int) receiveBuffer[2] : (int) receiveBuffer[2]);
                        if (dataLen + 4 == bytes) {
                            // Data read
                            buf = new byte[bytes];
                            System.arraycopy(receiveBuffer, 0, buf, 0, bytes);
                            break;
                        }
                        // More bytes than the frame needs: stop with an empty result.
                        if (dataLen + 4 < bytes) {
                            break;
                        }
                    } else {
                        // Package head error
                        break;
                    }
                }
                tempLen = bytes;
            }

            // Quit wins even if a frame was already copied into buf.
            if (isNeedQuit()) {
                VPosLog.info("VPosBluetooth_IVT: read >> isNeedQuit");
                return new byte[0];
            }
            VPosLog.debug("[read:" + HexUtil.toHex(buf) + "]");
            return buf;
        } catch (Exception e) {
            buf = new byte[0];
            e.printStackTrace();
        }
        return buf;
    }

    /**
     * Write
     */
    @Override
    public void write(byte[] data) {
        // Cleared first so a write that is not sent leaves read returning empty.
        awaitingResponse = false;
        if (!isOpen) {
            return;
        }
        // Reset before sending so the response lands at index 0.
        this.resetReceiveBuffer();

        if ((selectedDevice == null) || (bluetoothAdapter == null) || (!selectedDevice.isConnected())) {
            VPosLog.info("VPosBluetooth_IVT: write error");
            return;
        }

        bluetoothAdapter.send(selectedDevice, data, data.length);
        awaitingResponse = true;
        VPosLog.debug("[write:" + HexUtil.toHex(data) + "]");
    }

    @Override
    public void onDataReceived(BluetoothIBridgeDevice device, byte[] data, int len) {
        synchronized (lock) {
            // A chunk that would exceed the buffer is discarded whole, not truncated.
            if ((receivedLength + len) <= BUFFER_SIZE) {
                System.arraycopy(data, 0, receiveBuffer, receivedLength, len);
                receivedLength += len;
            }
        }

    }
}
