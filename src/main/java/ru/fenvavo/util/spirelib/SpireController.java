/*
 * Manages one Bluetooth RFCOMM link to a Spire terminal and turns public API calls into Command
 * objects sent through a shared CommandInvoker. connect starts a background thread that opens the
 * socket, starts a ConnectionThread and sets the connected flag. Every send goes through
 * executeCommand, which silently drops commands while that flag is false. startTransaction stores
 * StartTransactionData, which the later swiped and ICC steps read, so it must be called first.
 * uploadFile keeps the file bytes until onFileUploadEnded clears them. Disconnecting runs on
 * helper threads and is coordinated by atomic flags and connectionLock.
 */
package ru.fenvavo.util.spirelib;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import ru.fenvavo.util.spirelib.api.dto.ApplicationAndTransactionData;
import ru.fenvavo.util.spirelib.api.dto.CompleteTransactionData;
import ru.fenvavo.util.spirelib.api.dto.ControlData;
import ru.fenvavo.util.spirelib.api.dto.EnterTransactionModeData;
import ru.fenvavo.util.spirelib.api.dto.GoOnlineData;
import ru.fenvavo.util.spirelib.api.dto.StartTransactionData;
import ru.fenvavo.util.spirelib.api.enums.SpireSwipedTransactionResult;
import ru.fenvavo.util.spirelib.api.enums.SpireTransactionType;
import ru.fenvavo.util.spirelib.command.Command;
import ru.fenvavo.util.spirelib.command.CommandInvoker;
import ru.fenvavo.util.spirelib.command.InterruptTransactionCommand;
import ru.fenvavo.util.spirelib.command.RebootCommand;
import ru.fenvavo.util.spirelib.command.Test48Command;
import ru.fenvavo.util.spirelib.command.standby.ControlCommand;
import ru.fenvavo.util.spirelib.command.standby.EnterTransactionModeCommand;
import ru.fenvavo.util.spirelib.command.standby.GetInformationCommand;
import ru.fenvavo.util.spirelib.command.standby.upload.InitialFileUploadCommand;
import ru.fenvavo.util.spirelib.command.transaction.EnterStandByModeCommand;
import ru.fenvavo.util.spirelib.command.transaction.icc.CompleteTransactionCommand;
import ru.fenvavo.util.spirelib.command.transaction.icc.GoOnlineCommand;
import ru.fenvavo.util.spirelib.command.transaction.icc.SendTransactionDataCommand;
import ru.fenvavo.util.spirelib.command.transaction.swiped.ProcessSwipedTransactionCommand;
import ru.fenvavo.util.spirelib.command.transaction.swiped.SendSwipedTransactionAmountCommand;
import ru.fenvavo.util.spirelib.enums.SpireCardInteractionType;
import ru.fenvavo.util.spirelib.enums.SpireProcessType;
import ru.fenvavo.util.spirelib.logging.SpireLogger;

import timber.log.Timber;

/**
 * Class that provides interacting between a user and Spire terminal
 */
public class SpireController {

    /**
     * Created once, either on the first connect (with init) or lazily by executeCommand, and
     * handed to each new ConnectionThread so incoming data reaches it.
     */
    private SpireCallbackDistributor spireCallbackDistributor;
    private ExternalSpireCallbackReceiver spireCallbackReceiver;
    private BluetoothSocket btSocket;
    private ConnectionThread connectionThread;
    /**
     * Volatile because the caller's thread writes it in startTransaction, while later transaction
     * steps, possibly on other threads, read the amount and type from it.
     */
    private volatile StartTransactionData startTransactionData;
    private SpireCardInteractionType cardInteractionType;
    /**
     * Held by the whole connect loop and by the closing branch of closeConnection, so a close
     * cannot run while a connection attempt is building the socket and thread.
     */
    private final Object connectionLock = new Object();
    private final CommandInvoker invoker = new CommandInvoker();
    /**
     * Gate for every outgoing command. It is set only after the socket connects and the
     * ConnectionThread is started, and cleared by closeConnection or restart.
     */
    private final AtomicBoolean connected = new AtomicBoolean(false);
    /**
     * Decides how disconnect behaves: when true it first asks the terminal to leave transaction
     * mode, then closes the link.
     */
    private final AtomicBoolean transactionModeEnabled = new AtomicBoolean(false);
    /**
     * Set by uploadFile and kept for the upload that follows. It is cleared by clearFileData,
     * which onFileUploadEnded calls.
     */
    private byte[] fileContent;
    private String fileName;
    /**
     * Replaced with a new task on every connection attempt, so stopProcessing calls always act on
     * the current attempt's timer.
     */
    private ConnectionTimerTask connectionTimerTask;
    private ConnectionHelper connectionHelper = new ConnectionHelper();
    private final TransactionHelper transactionHelper = new TransactionHelper();
    private final FileUploadHelper fileUploadHelper = new FileUploadHelper();

    public SpireController() {
    }

    public SpireController(ExternalSpireCallbackReceiver spireCallbackReceiver) {
        this.spireCallbackReceiver = spireCallbackReceiver;
    }

    public void enableLogging() {
        SpireLogger.setLoggingEnabled(true);
    }

    public void disableLogging() {
        SpireLogger.setLoggingEnabled(false);
    }

    public boolean isConnected() {
        return connected.get();
    }

    void clearFileData() {
        fileContent = null;
    }

    byte[] getFileContent() {
        return fileContent;
    }

    public void setCallbackReceiver(ExternalSpireCallbackReceiver spireCallbackReceiver) {
        this.spireCallbackReceiver = spireCallbackReceiver;
    }

    ExternalSpireCallbackReceiver getSpireCallbackReceiver() {
        return this.spireCallbackReceiver;
    }

    StartTransactionData getStartTransactionData() {
        return this.startTransactionData;
    }

    void enableTransactionMode() {
        transactionModeEnabled.set(true);
    }

    void disableTransactionMode() {
        transactionModeEnabled.set(false);
    }

    void prepareToReceiveEmvTags() {
        spireCallbackDistributor.prepareToReceiveEmvTags();
    }

    void onEmvTagsReceived() {
        spireCallbackDistributor.onEmvTagsReceived();
    }

    void prepareToUploadFile() {
        spireCallbackDistributor.prepareToUploadFile();
    }

    /**
     * File bytes are dropped before the distributor is told, so nothing reading getFileContent
     * after the notification sees stale data.
     */
    void onFileUploadEnded() {
        clearFileData();
        spireCallbackDistributor.onFileUploadEnded();
    }

    /**
     * Synchronized on this, the same monitor executeCommand holds while sending, so reads and
     * writes wait for an in-progress send.
     */
    synchronized SpireCardInteractionType getCardInteractionType() {
        return cardInteractionType;
    }

    synchronized void setCardInteractionType(SpireCardInteractionType cardInteractionType) {
        this.cardInteractionType = cardInteractionType;
    }

    /***** PUBLIC API for connection layer  ******/
    public void connect(BluetoothDevice bluetoothDevice) {
        // The distributor is created and initialised only once and is reused across reconnects.
        if (spireCallbackDistributor == null) {
            spireCallbackDistributor = new SpireCallbackDistributorImpl(this);
            spireCallbackDistributor.init();
        }
        if (bluetoothDevice != null) {
            connectionHelper.connectBT(bluetoothDevice);
        } else {
            // A null device never starts a thread. The receiver must already be set, through the
            // constructor or setCallbackReceiver, to get this abort callback.
            spireCallbackReceiver.onConnectionProcessAborted();
        }
    }

    public void disconnect() {
        connectionHelper.disconnect();
    }

    /***** PUBLIC API for all transaction methods  ******/
    public void startTransaction(EnterTransactionModeData enterTransactionModeData, SpireTransactionType spireTransactionType, long amount) {
        // Defaults to trying contactless first and falling back to chip or swipe.
        startTransaction(enterTransactionModeData, spireTransactionType, amount, SpireProcessType.CONTACTLESS_FAIL_FORWARD_TO_ICC_OR_SWIPED);
    }

    public void startTransaction(EnterTransactionModeData enterTransactionModeData, SpireTransactionType spireTransactionType, long amount, SpireProcessType processType) {
        // The transaction is stamped with the current time. The data is stored even if the
        // following command is dropped because the link is down.
        startTransactionData = new StartTransactionData.Builder(processType)
                .transactionDate(new Date(System.currentTimeMillis()))
                .transactionType(spireTransactionType)
                .amount(amount)
                .build();
        executeCommand(new EnterTransactionModeCommand(enterTransactionModeData));
    }

    public void startTransaction(EnterTransactionModeData enterTransactionModeData, StartTransactionData startTransactionData) {
        this.startTransactionData = startTransactionData;
        executeCommand(new EnterTransactionModeCommand(enterTransactionModeData));
    }

    public void sendSwipedTransactionAmount(boolean needUsePIN, boolean isOffline) {
        // Takes the amount stored by startTransaction rather than a caller value, so the terminal
        // is sent the amount the transaction began with.
        transactionHelper.sendSwipedTransactionAmount(startTransactionData.getAmount(), needUsePIN, isOffline);
    }

    public void completeSwipedTransaction(SpireSwipedTransactionResult swipedTransactionResult) {
        transactionHelper.completeSwipedTransaction(swipedTransactionResult);
    }

    public void sendGetTransactionAndApplicationDataResponse(ApplicationAndTransactionData applicationAndTransactionData) {
        // Overwrites the type and amount in the caller's object with the ones from
        // startTransaction, so a mismatched value passed in is replaced before sending.
        applicationAndTransactionData.setTransactionType(startTransactionData.getTransactionType());
        applicationAndTransactionData.setAmount(startTransactionData.getAmount());
        transactionHelper.sendGetTransactionAndApplicationDataResponse(applicationAndTransactionData);
    }

    public void goOnlineInIccTransaction(GoOnlineData goOnlineData) {
        transactionHelper.goOnlineInIccTransaction(goOnlineData);
    }

    public void completeTransaction(CompleteTransactionData completeTransactionData) {
        transactionHelper.completeTransaction(completeTransactionData);
    }

    public void getInformation() {
        executeCommand(new GetInformationCommand());
    }

    public void getControlInitialization(ControlData controlData) {
        executeCommand(new ControlCommand(controlData));
    }

    public void terminatePrompt() {
        executeCommand(new InterruptTransactionCommand());
    }

    /**
     * The helper reads both fields, so fileContent must be non-null. Only the name and length go
     * in the first command; the bytes stay stored for the rest of the upload.
     */
    public void uploadFile(byte[] fileContent, String fileName) {
        this.fileContent = fileContent;
        this.fileName = fileName;
        fileUploadHelper.uploadFile();
    }

    public void closeConnection() {
        connectionHelper.closeConnection();
    }

    public void rebootTerminal() {
        executeCommand(new RebootCommand());
        // Marks the link as down and closes it so later commands are dropped. It does not report
        // onDisconnected.
        connectionHelper.restart();
    }

    public void test48Command() {
        executeCommand(new Test48Command());
    }

    /**
     * Shared send path for every public command. A command issued while disconnected is discarded
     * with no callback or error.
     */
    void executeCommand(Command command) {
        // Check the connection and ability to send the command
        if (!connected.get()) {
            return;
        }

        if (spireCallbackDistributor == null) {
            spireCallbackDistributor = new SpireCallbackDistributorImpl(this);
        }
        // The command writes through the current ConnectionThread, which is replaced on each
        // successful connect.
        command.setConnectionThread(connectionThread);
        // Locking this keeps setting and executing the command atomic against repeatLastCommand
        // and the synchronized card-interaction accessors.
        synchronized (this) {
            invoker.setCommand(command);
            if (invoker.getCommand() != null) {
                invoker.execute();
            }
        }
    }

    public void quitTransactionMode() {
        Timber.d("root" + " + quitTransactionMode");
        executeCommand(new EnterStandByModeCommand(this));
    }

    /**
     * Re-executes whatever command the invoker last held. This resends the previous request
     * without rebuilding it, and is dropped when disconnected.
     */
    void repeatLastCommand() {
        SpireLogger.logMessage("Retry send previous command");

        // Check the connection and ability to send the command
        if (!connected.get()) {
            return;
        }

        synchronized (this) {
            invoker.execute();
        }
    }

    /**
     * Called from the connect thread right after the ConnectionThread starts. It marks a ping as
     * pending, then sends GetInformation as the actual request.
     */
    void ping() {
        connectionThread.pingRequestWillBeSentToConnectedDevice();
        this.getInformation();
    }

    /**
     * Tries three ways to get an RFCOMM socket. First, createRfcommSocketToServiceRecord by
     * reflection with SERIAL_UUID. Second, reflection for createRfcommSocket on channel 1. Third,
     * the public createRfcommSocketToServiceRecord call. Only the last can throw IOException to
     * the caller.
     */
    private BluetoothSocket createBluetoothSocket(BluetoothDevice device) throws
            IOException {
        final UUID SERIAL_UUID = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");

        try {
            Method m = device.getClass()
                    .getMethod("createRfcommSocketToServiceRecord", new Class[]{
                            UUID.class});
            return (BluetoothSocket) m.invoke(device, SERIAL_UUID);
        } catch (Exception e) {
            // fall back to the RFCOMM socket on channel 1
            try {
                Method m = device.getClass()
                        .getMethod("createRfcommSocket", new Class[]{
                                int.class});
                return (BluetoothSocket) m.invoke(device, 1);
            } catch (Exception e1) {
                e1.printStackTrace();
                btSocket = null;
                return device.createRfcommSocketToServiceRecord(SERIAL_UUID);
            }
        }
    }


    /**
     * Each method wraps its argument into one transaction command and sends it through
     * executeCommand, so all are subject to the same connected check.
     */
    private final class TransactionHelper {
        void sendSwipedTransactionAmount(long amount, boolean needUsePIN, boolean isOffline) {
            executeCommand(new SendSwipedTransactionAmountCommand(amount, needUsePIN, isOffline));
        }

        void completeSwipedTransaction(SpireSwipedTransactionResult result) {
            executeCommand(new ProcessSwipedTransactionCommand(result));
        }

        void sendGetTransactionAndApplicationDataResponse(ApplicationAndTransactionData data) {
            executeCommand(new SendTransactionDataCommand(data));
        }

        void goOnlineInIccTransaction(GoOnlineData goOnlineData) {
            executeCommand(new GoOnlineCommand(goOnlineData));
        }

        void completeTransaction(CompleteTransactionData completeTransactionData) {
            executeCommand(new CompleteTransactionCommand(completeTransactionData));
        }
    }

    /**
     * For example, a 4096-byte file named "a.bin" is announced as InitialFileUploadData("a.bin",
     * 4096L). The content itself is reachable through getFileContent until it is cleared.
     */
    private final class FileUploadHelper {
        void uploadFile() {
            long fileLength = fileContent.length;

            InitialFileUploadCommand.InitialFileUploadData data =
                    new InitialFileUploadCommand.InitialFileUploadData(fileName, fileLength);

            executeCommand(new InitialFileUploadCommand(data));
        }
    }

    /**
     * Owns the connect, disconnect and close threads. interrupted marks a cancel request during
     * connecting, connecting is true while the connect loop runs, and disconnecting lets only one
     * close run at a time.
     */
    private final class ConnectionHelper implements ConnectionCountDownTimerHandler {
        private final AtomicBoolean interrupted = new AtomicBoolean(false);
        private final AtomicBoolean connecting = new AtomicBoolean(false);
        private final AtomicBoolean disconnecting = new AtomicBoolean(false);

        void connectBT(BluetoothDevice bluetoothDevice) {
            connectToSpire(bluetoothDevice);
        }

        void connectToSpire(final BluetoothDevice device) {
            new Thread() {
                @Override
                public void run() {
                    // The entire attempt, including retries, holds connectionLock, so a close that
                    // needs the lock waits until the loop ends.
                    synchronized (connectionLock) {
                        connecting.set(true);
                        // Clearing interrupted here means a cancel issued before this attempt
                        // started does not abort it.
                        interrupted.set(false);

                        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                        // Discovery is cancelled first because an ongoing scan slows down or
                        // disturbs RFCOMM connects.
                        adapter.cancelDiscovery();
                        btSocket = null;
                        // Loops only on IOException during connect. Every other path ends in
                        // break, so a success, an abort or a socket-creation failure each produce
                        // exactly one outcome callback.
                        while (!connected.get()) {
                            connectionTimerTask = new ConnectionTimerTask();

                            if (btSocket == null) {
                                try {
                                    // If socket creation fails, the loop ends at once with an
                                    // abort callback when cancelled, or an error callback
                                    // otherwise, and there is no retry.
                                    btSocket = createBluetoothSocket(device);
                                } catch (Exception e) {
                                    btSocket = null;
                                    if (interrupted.get()) {
                                        spireCallbackReceiver.onConnectionProcessAborted();
                                    } else {
                                        spireCallbackReceiver.onConnectionError();
                                    }
                                    break;
                                }
                                try {
                                    if (!interrupted.get()) {
                                        Timber.tag("Connection:").v("FirstConnectionStepNotInterrupted");
                                        // Blocks until the socket connects, fails or is closed by
                                        // the timeout handler. Each failure reaches the
                                        // IOException branch below and the loop retries.
                                        connectSocketAndTimeout();
                                        if (!interrupted.get()) {
                                            Timber.tag("Connection:").v("SecondConnectionStepNotInterrupted");
                                            // connecting is cleared before connected is set, so a
                                            // closeConnection arriving from here on takes the real
                                            // close path instead of only flagging interrupted.
                                            connecting.set(false);

                                            // Must be set before ping, because ping sends
                                            // GetInformation through executeCommand, which drops
                                            // commands while this is false.
                                            connected.set(true);
                                            connectionThread = new ConnectionThread(btSocket.getInputStream(),
                                                    btSocket.getOutputStream(), spireCallbackDistributor);
                                            connectionThread.start();
                                            connectionTimerTask.stopProcessing();
                                            spireCallbackReceiver.onConnected();
                                            ping();

                                            // A cancel that arrived between the last interrupted
                                            // check and clearing connecting is honoured here by
                                            // tearing down the fresh link.
                                            if (interrupted.get()) {
                                                Timber.tag("Connection:").v("LastConnectionStepInterrupted");
                                                disconnect();
                                            } else {
                                                Timber.tag("Connection:").v("LastConnectionStepNotInterruptedImpossible");
                                            }
                                        } else {
                                            Timber.tag("Connection:").v("SecondConnectionStepInterrupted");
                                            connecting.set(false);
                                            btSocket.close();
                                            btSocket = null;
                                            connectionTimerTask.stopProcessing();
                                            spireCallbackReceiver.onConnectionProcessAborted();
                                        }
                                    } else {
                                        Timber.tag("Connection:").v("FirstConnectionStepInterrupted");
                                        connecting.set(false);
                                        btSocket.close();
                                        btSocket = null;
                                        connectionTimerTask.stopProcessing();
                                        spireCallbackReceiver.onConnectionProcessAborted();
                                    }
                                } catch (IOException e) {
                                    Timber.tag("Connection:").v("ConnectionException");
                                    // Reports an error unless cancelled, then clears the socket so
                                    // the next pass creates a new one. For example, three failed
                                    // connects give three onConnectionError calls before a fourth
                                    // try.
                                    processingAfterResponseIOException(e);
                                    // retry the connection
                                    continue;
                                }
                                // Reached after success or an abort, leaving the retry loop.
                                break;
                            }
                        }
                        connecting.set(false);
                    }
                }
            }.start();
        }

        /**
         * Stops the current attempt's timer and closes the socket, ignoring close failures, so the
         * next attempt starts from a null socket.
         */
        private void processingAfterResponseIOException(IOException e) {
            e.printStackTrace();
            connectionTimerTask.stopProcessing();
            if (!interrupted.get()) {
                spireCallbackReceiver.onConnectionError();
            }
            if (btSocket != null) {
                try {
                    btSocket.close();
                } catch (IOException ignored) {
                }
            }
            btSocket = null;
        }

        /**
         * The timer is started before the blocking connect so that, on timeout, onConnectionTimeot
         * can close the socket and make connect throw.
         */
        private void connectSocketAndTimeout() throws IOException {
            connectionTimerTask.startProcessing(this);
            btSocket.connect();
        }

        private void stopCountDownTimer() throws IOException {
            if (connectionTimerTask != null) {
                connectionTimerTask.stopProcessing();
            }
        }

        /**
         * Closes connection only if it is active.
         * If the connection was already closed then nothing will happen.
         */
        void disconnect() {
            // Runs on its own thread so the caller is not blocked by the standby request or the
            // three-second wait.
            new Thread() {
                @Override
                public void run() {
                    if (transactionModeEnabled.get()) {
                        Timber.d("disconnect" + " + quitTransactionMode");

                        // Asks the terminal to return to standby first. The link is only
                        // force-closed later if it is still up.
                        quitTransactionMode();

                        // force the connection closed if it is still open after the wait
                        new Thread() {
                            @Override
                            public void run() {
                                try {
                                    // After three seconds the link is closed only if it is still
                                    // connected and no other close has claimed the disconnecting
                                    // flag.
                                    TimeUnit.SECONDS.sleep(3L);
                                    if (connected.get()
                                            && disconnecting.compareAndSet(false, true)) {
                                        SpireLogger.logMessage("Timeout disconnection hook works");
                                        closeConnection();
                                    }
                                } catch (InterruptedException ignored) {
                                }
                            }
                        }.start();
                    } else {
                        // compareAndSet lets only one of several concurrent disconnect calls go on
                        // to closeConnection.
                        if (disconnecting.compareAndSet(false, true)) {
                            closeConnection();
                        }
                    }
                }
            }.start();
        }

        /**
         * When called during a connection attempt, this only requests cancellation and the connect
         * thread reports onConnectionProcessAborted. Otherwise it closes the ConnectionThread and
         * socket and reports onDisconnected.
         */
        void closeConnection() {
            new Thread() {
                @Override
                public void run() {
                    if (connectionTimerTask != null) {
                        connectionTimerTask.stopProcessing();
                    }
                    // The connect thread holds connectionLock here, so this branch must not take
                    // the lock; it only sets interrupted for the loop to see.
                    if (connecting.get()) {
                        interrupted.set(true);
                        disconnecting.set(false);
                        SpireLogger.logMessage("Connection process has been cancelled.");
                    } else {
                        synchronized (connectionLock) {
                            // getAndSet makes sure only one closer reports onDisconnected. A
                            // second call finds false and only resets disconnecting.
                            if (connected.getAndSet(false)) {
                                SpireLogger.logMessage("Closing bluetooth connection");
                                if (connectionThread != null) {
                                    connectionThread.closeConnection();
                                }
                                try {
                                    if (btSocket != null) {
                                        btSocket.close();
                                        btSocket = null;
                                    } else {
                                        btSocket = null;
                                    }
                                    // Reported only when closing the socket did not throw. In both
                                    // outcomes disconnecting is reset below so later disconnects
                                    // can run.
                                    spireCallbackReceiver.onDisconnected();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                disconnecting.set(false);
                            } else {
                                disconnecting.set(false);
                            }
                        }
                    }
                }
            }.start();
        }

        /**
         * Runs on the caller's thread without connectionLock and leaves disconnecting untouched.
         */
        void restart() {
            connected.set(false);
            if (connectionThread != null) {
                connectionThread.closeConnection();
            }
            if (btSocket != null) {
                try {
                    btSocket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            btSocket = null;
        }


        @Override
        public void onConnectionTimeot() {
            Timber.tag("new_connection").d("onConnectionTimeot");

            if (btSocket != null) {
                try {
                    btSocket.close();
                } catch (IOException e) {
                    // If the close itself fails, the same cleanup as a failed connect runs: the
                    // timer stops, an error is reported unless cancelled, and the socket is
                    // cleared.
                    processingAfterResponseIOException(e);
                }
            }
        }
    }
}
