/*
 * Runs SpireController end to end against SpireReader over a Robolectric Bluetooth socket. setUp
 * wires the reader to the socket's streams, connects, and waits for the ping callback, so every
 * test starts on a live link. Each test then starts an operation and polls the callbacks that a
 * reflective proxy records. Callbacks may arrive off the test thread, so they go into concurrent
 * collections and the tests poll with a cap of about ten seconds instead of asserting at once.
 * tearDown closes the controller before it stops the reader.
 */
package ru.fenvavo.util.spirelib;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import ru.fenvavo.util.spirelib.api.dto.EnterTransactionModeData;
import ru.fenvavo.util.spirelib.api.enums.SpireTransactionType;
import ru.fenvavo.util.spirelib.data.etc.TransactionTerminationResponseData;
import ru.fenvavo.util.spirelib.enums.SpireTransactionTerminationReason;
import stub.spire.SpireReader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The reader library against the reader stand-in on the paired device's Bluetooth socket: a run
 * with no card, and a file upload of several blocks.
 */
@RunWith(RobolectricTestRunner.class)
public class SpireReaderFlowTest {

    /**
     * Callback names in arrival order. The list is thread-safe because the proxy may be called
     * while the test thread is polling it.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();
    /**
     * Holds the last arguments for each callback name; a repeated callback overwrites the earlier
     * entry.
     */
    private final Map<String, Object[]> arguments = new ConcurrentHashMap<>();
    private SpireReader reader;
    private SpireController controller;

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN);
        final BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        // The lambda shadows an RFCOMM socket for the standard Serial Port Profile UUID, points
        // the socket's output at appOutput, and hands back its input feeder, through which the
        // reader answers.
        reader = new SpireReader(appOutput -> {
            ShadowBluetoothSocket socket = shadowOf(device.createRfcommSocketToServiceRecord(
                    UUID.fromString("00001101-0000-1000-8000-00805f9b34fb")));
            socket.setOutputStream(appOutput);
            return socket.getInputStreamFeeder();
        });
        reader.start();

        controller = new SpireController(receiver());
        controller.connect(device);
        // Blocks until the connection reports a successful ping; if it never comes, the assert
        // shows the calls made so far and what the reader received.
        awaitCall("onPingSuccess");
    }

    @After
    public void tearDown() {
        // System properties outlive a test, so stub.card is cleared before the next test runs.
        System.clearProperty("stub.card");
        controller.closeConnection();
        reader.stop();
    }

    @Test
    public void noCardEndsTheTransactionAsTimedOut() throws Exception {
        startPayment();

        awaitCall("onTransactionTermination");
        TransactionTerminationResponseData termination = (TransactionTerminationResponseData) arguments.get("onTransactionTermination")[0];
        assertEquals(SpireTransactionTerminationReason.USER_TIME_OUT, termination.getTransactionTerminationReason());
        // Besides the termination callback, the reader must also have received this payload;
        // awaitReceived polls reader.received() for it.
        awaitReceived("4810");
    }

    @Test
    public void fileUploadSendsEveryBlockAndEndsReceived() throws Exception {
        // A non-constant pattern makes a lost, repeated or reordered block change the stored
        // bytes, which the final array comparison would catch.
        byte[] file = new byte[2500];
        for (int i = 0; i < file.length; i++) {
            file[i] = (byte) (i * 7);
        }
        controller.uploadFile(file, "f:\\iccapp.cfg");

        awaitCall("onFileUploaded");
        // The sublist starts at onFileUploadStarted, so callbacks recorded during setUp, such as
        // onPingSuccess, are left out of the comparison.
        assertEquals(Arrays.asList("onFileUploadStarted", "onFileBlockUploaded", "onFileBlockUploaded",
                "onFileBlockUploaded", "onFileUploaded"), calls.subList(calls.indexOf("onFileUploadStarted"), calls.size()));
        assertArrayEquals(file, reader.files().get("f:\\iccapp.cfg"));
    }

    private void startPayment() {
        controller.startTransaction(new EnterTransactionModeData.Builder("00000001")
                .terminalCurrencyCode("643")
                .terminalCurrencyExponent("2")
                .terminalCountryCode("643")
                .build(), SpireTransactionType.PAYMENT, 15050);
    }

    /** Records every callback. */
    private ExternalSpireCallbackReceiver receiver() {
        return (ExternalSpireCallbackReceiver) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{ExternalSpireCallbackReceiver.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        // Object methods are answered here and not recorded, so printing or
                        // hashing the receiver adds no fake callbacks; equals is identity and
                        // hashCode a constant 0.
                        if (method.getDeclaringClass() == Object.class) {
                            return method.getName().equals("equals") ? (Object) (proxy == args[0])
                                    : method.getName().equals("hashCode") ? (Object) 0 : "receiver";
                        }
                        // ConcurrentHashMap rejects null values, so a callback without parameters
                        // stores an empty array. The arguments are stored before the name is
                        // added, so once awaitCall sees a name, its arguments are already there.
                        arguments.put(method.getName(), args == null ? new Object[0] : args);
                        calls.add(method.getName());
                        return null;
                    }
                });
    }

    private void awaitCall(String name) throws InterruptedException {
        // Up to 200 polls 50 ms apart, about ten seconds, before the assert fails.
        for (int i = 0; i < 200 && !calls.contains(name); i++) {
            Thread.sleep(50);
        }
        assertTrue(name + " not called; calls: " + calls + "; reader got " + reader.received(), calls.contains(name));
    }

    private void awaitReceived(String payload) throws InterruptedException {
        for (int i = 0; i < 200 && !reader.received().contains(payload); i++) {
            Thread.sleep(50);
        }
        assertTrue(payload + " not sent; reader got " + reader.received(), reader.received().contains(payload));
    }
}
