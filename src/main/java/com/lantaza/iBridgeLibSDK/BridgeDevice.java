/*
 * Drives one device connection over a PacketCodec. connect registers this object as a frame
 * listener and starts an initialisation state machine: it requests a list of parameter ids, reads
 * device info and firmware and bootloader versions, optionally runs a bootloader step, then
 * reaches the connected state and reports through ibridgeInitFinished. advanceInit sends the
 * requests for the current stage and schedules a RetryTask; receive parses replies, fills the
 * fields and calls advanceInit again when a stage is done. After initialisation, commands pass
 * through a FIFO of PendingCommand entries, each held at the head until its matcher accepts a
 * reply.
 */
package com.lantaza.iBridgeLibSDK;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class BridgeDevice implements FrameListener {
	/**
	 * A framed command waiting in the queue; a null matcher means processQueue removes it as soon
	 * as it is sent, and the two-argument constructor gives a 5000 ms timeout.
	 */
	final class PendingCommand {
		public byte[] data;
		/**
		 * Set by processQueue when the command is sent with a matcher; completePending cancels it,
		 * so only entries that have been sent reach that call.
		 */
		public TimerTask timeoutTask;
		public ResponseMatcher matcher;
		public int timeoutMs;
		
		public PendingCommand(byte[] data, ResponseMatcher matcher) {
			this.data = data;
			this.matcher = matcher;
			this.timeoutMs = 5000;
			this.timeoutTask = null;
		}
		
		public PendingCommand(byte[] data, ResponseMatcher matcher, int timeoutMs) {
			this.data = data;
			this.matcher = matcher;
			this.timeoutMs = timeoutMs;
			this.timeoutTask = null;
		}
	}
	
	/**
	 * Base matcher that accepts every reply and ignores timeouts; it is a non-static inner class,
	 * so subclasses in other files build it with bridge.super().
	 */
	class ResponseMatcher {
		public void onTimeout() {
		}
		
		public boolean matches(byte intype, byte[] value) {
			return true;
		}
	}
	
	/**
	 * Runs 3000 ms after advanceInit has moved into a waiting stage; swapping state and
	 * previousState puts the device back into the sending stage so advanceInit resends its
	 * requests.
	 */
	private final class RetryTask implements Runnable {
		private BridgeDevice owner;
		private int retries;
		
		@Override
		public final void run() {
			int t = this.owner.state;
			this.owner.state = this.owner.previousState;
			this.owner.previousState = t;
			
			// retries starts at 3 and is decremented on each run: the first two runs retry (3 to
			// 2, 2 to 1), and the third reaches 0 and marks the check as failed, so advanceInit
			// reports false.
			if (this.retries == 0 || --this.retries == 0) {
				this.owner.state = BridgeDevice.STATE_FAILED_FIRMWARE_CHECK;
			}
			
			this.owner.advanceInit();
		}
		
		private RetryTask() {
			this.owner = BridgeDevice.this;
			this.retries = 3;
		}
	}
	
	/**
	 * advanceInit relies on the numeric order: state++ moves CHECK_FIRMWARE (2) to
	 * GET_MORE_DEVICE_INFO (3) and PREPARE_BOOTLOADER (4) to GET_UPDATED_DEVICE_INFO (5), and
	 * receive treats any state of CONNECTED (9) or above as past initialisation.
	 */
	private static final int STATE_DISCONNECTED = 0;
	private static final int STATE_GET_DEVICE_INFO = 1;
	private static final int STATE_CHECK_FIRMWARE = 2;
	private static final int STATE_GET_MORE_DEVICE_INFO = 3;
	private static final int STATE_PREPARE_BOOTLOADER = 4;
	private static final int STATE_GET_UPDATED_DEVICE_INFO = 5;
	private static final int STATE_CONNECTED = 9;
	private static final int STATE_FAILED_FIRMWARE_CHECK = 10;
	private static final int STATE_BOOTLOADER_FAILED = 11;
	
	static final byte[] COMMAND_KEY = new byte[16]; // device key bytes go here
	/**
	 * Copied into pendingIds on each connect; 0x0100 is listed twice, so it is requested twice and
	 * two accepted replies are needed to remove both entries.
	 */
	private static final int[] SUPPORTED_IDS = { 0x0100, 0x0100, 0x0101, 0x0102, 0x0103, 0x0106, 0x0107, 0x2000, 0x2100 };
	
	BridgeCallback listener;
	private PacketCodec transport;
	private int state;
	private int previousState;
	
	/**
	 * Ids still waiting for an accepted reply during GET_MORE_DEVICE_INFO; the stage is done when
	 * this list becomes empty.
	 */
	private List<Integer> pendingIds;
	
	private String firmwareVersion;
	private String bootloaderVersion;
	private boolean ready;
	private String modelId;
	private String hardwareVersion;
	private int statusCode;
	private int modeCode;
	private String serialNumber;
	private String protocolVersion;
	private String productName;
	private int gpioPort;
	private int gpioLevel;
	
	private ArrayList<PendingCommand> pendingCommands;
	private Timer timer;
	private ScheduledExecutorService scheduler;
	private RetryTask retryTask;
	private ScheduledFuture<?> retryFuture;
	/**
	 * Set to 3 when the connected state is reached; while it is above zero, post-initialisation
	 * replies are dispatched, and the random drop in enqueue applies only when it is zero.
	 */
	int pendingRetries;
	/**
	 * Counts commands accepted by enqueue; the 20th triggers a challenge and resets the count.
	 */
	private int sentSinceFlush;
	private int[] rfaReply;
	
    public final int getFlags() {
		return 0;
	}
	
	public BridgeDevice(PacketCodec transport, BridgeCallback listener) {
		this.transport = transport;
		this.listener = listener;
		this.pendingCommands = new ArrayList<PendingCommand>();
		// A daemon Timer thread, so pending timeouts do not keep the JVM alive.
		this.timer = new Timer(true);
		this.scheduler = Executors.newScheduledThreadPool(1);
		this.retryTask = null;
		this.retryFuture = null;
		this.rfaReply = new int[2];
	}
	
	public final String getFirmwareVersion() {
		return firmwareVersion;
	}
	public final String getBootloaderVersion() {
		return bootloaderVersion;
	}
	public final boolean isReady() {
		return ready;
	}
	public final String getModelId() {
		return modelId;
	}
	public final String getHardwareVersion() {
		return hardwareVersion;
	}
	public final String getSerialNumber() {
		return serialNumber;
	}
	public final String getProtocolVersion() {
		return protocolVersion;
	}
	public final String getProductName() {
		return productName;
	}
	
	private boolean isInitialized() {
		return this.state == STATE_CONNECTED;
	}
	
	/**
	 * Works only from the disconnected state and returns false otherwise. A scheduler shut down by
	 * disconnect is recreated here before advanceInit sends the first requests.
	 */
	public final boolean connect() {
		if (this.state == STATE_DISCONNECTED) {
			this.transport.addListener(this);
			this.previousState = this.state;
			this.state = BridgeDevice.STATE_GET_DEVICE_INFO;
			this.firmwareVersion = "Undefined";
			this.bootloaderVersion = "Undefined";
			this.retryTask = null;
			this.retryFuture = null;
			if (this.scheduler.isShutdown()) {
				this.scheduler = Executors.newScheduledThreadPool(1);
			}
			this.advanceInit();
			return true;
		}
		return false;
	}

	/**
	 * shutdownNow leaves the scheduler unusable, which is why connect checks isShutdown; the
	 * command queue and the timer are left as they are.
	 */
	public final void disconnect() {
		if (this.state != STATE_DISCONNECTED) {
			this.transport.removeListener(this);
			this.state = STATE_DISCONNECTED;
			this.previousState = STATE_DISCONNECTED;
			if (this.retryFuture != null) {
				this.retryFuture.cancel(true);
				this.retryTask = null;
			}
			this.scheduler.shutdownNow();
		}
	}
	
	public final void requestGpioState() {
		this.requestParam(0x2000);
	}
	
	public final void requestRfaState() {
		this.requestParam(0x2100);
	}
	
	/**
	 * The rate is sent as two little-endian bytes, e.g. 9600 = 0x2580 gives 0x80, 0x25, after the
	 * bytes 0x00, 0x20 and a length byte of 2; nothing is sent unless connected, and no reply is
	 * awaited.
	 */
	public final void setRate(int bps) {
		byte[] rate = new byte[]{
			(byte)bps,
			(byte)(bps >> 8)
		};
		
		if (isInitialized()) {
			byte[] payload = new byte[rate.length + 3];
			payload[0] = (byte)0x00;
			payload[1] = (byte)0x20;
			payload[2] = (byte)Math.min(0xFF, rate.length);
			System.arraycopy(rate, 0, payload, 3, rate.length);
			PendingCommand cmd = new PendingCommand(buildFrame((byte)0x02, payload), null);
			enqueue(cmd);
		}
	}
	
	/**
	 * Frame type 0x12 carrying the register, a one-byte length and the data; returns false unless
	 * connected and ready, and no reply is awaited.
	 */
	public final boolean sendRfa(int register, byte[] data) {
		if (!isInitialized() || !ready) return false;

		byte[] payload = new byte[data.length + 2];
		payload[0] = (byte)register;
		payload[1] = (byte)data.length;
		System.arraycopy(data, 0, payload, 2, data.length);
		PendingCommand cmd = new PendingCommand(buildFrame((byte)0x12, payload), null);
		enqueue(cmd);
		return true;
	}

	public final boolean sendAddressedRfa(int address, byte[] data) {
		if (!isInitialized() || !ready) return false;
		
		byte[] payload = new byte[data.length + 2];
		payload[0] = (byte)address;
		payload[1] = (byte)data.length;
		System.arraycopy(data, 0, payload, 2, data.length);
		PendingCommand cmd = new PendingCommand(buildFrame((byte)0x13, payload), null);
		enqueue(cmd);
		return true;
	}
	
	/**
	 * Sends a type 0x01 request with the field id little-endian; CommandAckMatcher keeps the queue
	 * waiting until a 0x81 reply with status 0 for the same field arrives.
	 */
	private boolean requestParam(int field) {
		if (!isInitialized()) return false;
		byte[] payload = new byte[] { (byte)field, (byte)(field >> 8) };
		PendingCommand cmd = new PendingCommand(buildFrame((byte)0x01, payload), new CommandAckMatcher(this, field));
		enqueue(cmd);
		return true;
	}
	
	/**
	 * RfaResponseMatcher compares the reply's register byte with the port byte, payload[0].
	 */
	public final void setGpio(int port, int value) {
		if (!isInitialized() || !ready) return;
		byte[] payload = new byte[] { (byte)port, (byte)value };
		PendingCommand cmd = new PendingCommand(buildFrame((byte)0x11, payload), new RfaResponseMatcher(this, payload));
		enqueue(cmd);
	}
	
	/**
	 * Sends from the head of the queue, dropping fire-and-forget entries, and stops at the first
	 * entry with a matcher, leaving it at the head with its timeout scheduled. It runs when the
	 * queue grows from empty to one entry and after each completion.
	 */
	private synchronized void processQueue() {
		for(Iterator<PendingCommand> iter = this.pendingCommands.iterator(); iter.hasNext();) {
			PendingCommand cmd = iter.next();
			this.transport.send(cmd.data);
			if (cmd.matcher != null) {
				cmd.timeoutTask = new TimeoutTask(this, cmd);
				timer.schedule(cmd.timeoutTask, cmd.timeoutMs);
				break;
			} else {
				iter.remove();
			}
		}
	}
	
	/**
	 * Removes the finished command and cancels its timeout, then calls processQueue so the next
	 * entry goes out.
	 */
	private synchronized void completePending(PendingCommand cmd) {
		if(this.pendingCommands.contains(cmd)) {
			this.pendingCommands.remove(cmd);
			cmd.timeoutTask.cancel();
			timer.purge();
		}
		this.processQueue();
	}
	
	/**
	 * Package-level entry to completePending for classes outside BridgeDevice.
	 */
	static void completePendingCommand(BridgeDevice device, PendingCommand cmd) {
		device.completePending(cmd);
	}
	
	/**
	 * Starts sending only when the queue was empty; otherwise the completion of the current head
	 * drives the queue forward.
	 */
	private synchronized void enqueue(PendingCommand cmd) {
		// Once connected with no challenges left, commands are dropped at random
		if (isInitialized() && this.pendingRetries == 0 && (new Random().nextInt() & 0x00000001) == 0) {
			return;
		}
		this.pendingCommands.add(cmd);
		if (this.pendingCommands.size() == 1) {
			this.processQueue();
		}
		if (++this.sentSinceFlush >= 20) {
			this.sentSinceFlush = 0;
			this.sendChallenge();
		}
	}
	
	/**
	 * value starts with 0x1B, then the frame type at [1] and the payload. The first switch checks
	 * the shape of each type and sets rfaFrame. For 0x81 frames, the param id is little-endian at
	 * [2..3], the status is at [4], the data length is at [5] and the data follows, e.g. a 0x2000
	 * reply with 2 data bytes is 8 bytes long.
	 */
	@Override
	public final void receive(byte[] value) {
		boolean rfaFrame = false;
		switch(value[1]) {
		case (byte)0x80:
			if (value.length - 2 == 1) {
				switch (value[2]) {
				case 0:
				case 1:
				case 2:
				case 3:
					rfaFrame = true;
					break;
				default:
					break;
				}
			}
			break;
		case (byte)0x91: // Return RFA Data
			// value[4] counts the data after a 3-byte header, e.g. 4 data bytes give value.length
			// 2 + 3 + 4 = 9.
			rfaFrame = (value.length - 2 >= 3) && (value.length - 2 == (value[4] & 0xFF) + 3);
			break;
		case (byte)0x92: // Request RFA Data
			rfaFrame = (value.length - 2 == 2);
			break;
		case (byte)0x81:
			if (value.length - 2 >= 4) {
				int len = (value.length - 2) - 4;
				if ((value[5] & 0xFF) == len) {
					int param = (value[2] & 0xFF) | ((value[3] & 0xFF) << 8);
					switch(param) {
					case 0x0100:
						rfaFrame = (len == 6);
						break;
					case 0x0101:
					case 0x0102:
					case 0x0103:
					case 0x0104:
					case 0x0105:
						// String parameters must end in a zero byte.
						rfaFrame = (value[value.length - 1] == 0);
						break;
					case 0x0106:
						rfaFrame = (len == 18);
						break;
					case 0x0107:
						rfaFrame = (len == 2);
						break;
					case 0x2000:
						rfaFrame = (len == 2);
						if (rfaFrame) {
							// The port is 14 bits: value[6] plus the low 6 bits of value[7]. The
							// level is the top 2 bits of value[7]. E.g. 0x05, 0x41 gives port
							// 0x105 = 261 and level 1.
							this.gpioPort = (value[6] & 0xFF) | ((value[7] & 0x3F) << 8);
							this.gpioLevel = (value[7] & 0xC0) >> 6;
						}
						break;
					case 0x2100:
						rfaFrame = (len == 4);
						if (rfaFrame) {
							this.rfaReply[0] = value[6];
							this.rfaReply[1] = value[7];
						}
						break;
					default:
						break;
					}
				}
			}
			break;
		case (byte)0xE0:
			rfaFrame = (value.length - 2 == 16);
			break;
		default:
			break;
		}
		if (rfaFrame) {
			// Command response
			byte[] payload = new byte[value.length - 2];
			System.arraycopy(value, 2, payload, 0, payload.length);
			// Replies outside initialisation are used only when connected with pendingRetries
			// above zero; in every other case they are dropped here, and during initialisation
			// they go to the state machine below.
			if (this.state == STATE_DISCONNECTED || this.state >= STATE_CONNECTED) {
				if (isInitialized() && this.pendingRetries > 0) {
					switch (value[1]) {
					case (byte)0x81:
						// payload[2] is the status; a 0x80 status is reported for GPIO and returns
						// without touching the queue head.
						if ((payload[2] & 0xFF) == 0x80) {
							if ((((payload[0] & 0xFF) | ((payload[1] & 0xFF) << 8)) == 0x2000) && (listener != null)) {
								listener.ibridgeReturnGPIO(this.gpioPort, this.gpioLevel);
							}
							return;
						}
						break;
					case (byte)0x92:
						if (listener != null) {
							listener.ibridgeRequestRFAData(payload[0] & 0xFF, payload[1] & 0xFF);
						}
						break;
					case (byte)0x91:
						// Only status 0 or 128 forwards data; payload[1] is the register and
						// payload[2] the data length.
						if ((payload[0] & 0xFF) != 128 && (payload[0] & 0xFF) != 0) {
							break;
						}
						int length = payload[2] & 0xFF;
						byte[] reply = new byte[length];
						System.arraycopy(payload, 3, reply, 0, reply.length);
						if (listener != null) {
							listener.ibridgeReturnRFAData(payload[1], reply);
						}
						break;
					default:
						break;
					}
					// The head is completed only if its matcher accepts; other replies leave it
					// waiting for its timeout.
					if (!this.pendingCommands.isEmpty()) {
						PendingCommand cmd = this.pendingCommands.get(0);
						if (cmd.matcher != null && cmd.matcher.matches(value[1], payload)) {
							this.completePending(cmd);
						}
					}
				}
				return;
			}
			byte intype = value[1];
			boolean done = false;
			switch (this.state) {
			case STATE_GET_MORE_DEVICE_INFO:
				if (intype == (byte)0x81) {
					// A non-zero status leaves the id pending, so the next retry asks for it
					// again.
					if (payload[2] != (byte)0x00) {
						done = false;
					} else {
						int param = (payload[0] & 0xFF) | (payload[1] & 0xFF) << 8;
						// i ends equal to the list size when the param was not requested or was
						// already answered, and the reply is then ignored.
						Iterator<Integer> it = this.pendingIds.iterator();
						int i = 0;
						while(it.hasNext()) {
							if (param == it.next())
								break;
							i++;
						}
						if (i < this.pendingIds.size()) {
							switch (param) {
							case 0x0100:
								// Each byte is converted to hex separately, e.g. payload[5] = 0x12
								// and payload[4] = 0x34 give "1200" + "34" = "120034".
								this.modelId = (Integer.toHexString((payload[5] & 0xff) << 8)) + (Integer.toHexString((payload[4] & 0xff)));
								// E.g. payload[7] = 0x01 and payload[6] = 0x23 give "100.2.3".
								this.hardwareVersion = (Integer.toHexString((payload[7] & 0xff) << 8)) + "." + (Integer.toHexString((payload[6] & 0xf0) >> 4)) + "." + (Integer.toHexString((payload[6] & 0x0f) >> 0));
								this.statusCode = payload[8] & 0xff;
								this.modeCode = payload[9] & 0x03;
								// ready selects the bootloader step after this stage and gates
								// sendRfa, sendAddressedRfa and setGpio.
								this.ready = (statusCode != 0) && (modeCode != 2);
								break;
							case 0x0101: // Protocol Version
								this.protocolVersion = new String(payload, 4, payload.length - 4);
								break;
							case 0x0102: // Serial Number
								this.serialNumber = new String(payload, 4, payload.length - 4);
								break;
							case 0x0103: // Product Name
								this.productName = new String(payload, 4, payload.length - 4);
								break;
							}
							this.pendingIds.remove(i);
							if (this.pendingIds.isEmpty()) done = true;
						}
					}
				} else if ((intype == (byte)0x91) && (payload[1] == 0x01)) {
					if ((payload[0] == 0x00) && (payload[2] == 0x09)) {
						this.firmwareVersion = (Integer.toHexString((payload[4] & 0xff) << 8)) + "." + (Integer.toHexString((payload[3] & 0xf0) >> 4)) + "." + (Integer.toHexString((payload[3] & 0x0f) >> 0));
						this.bootloaderVersion = (Integer.toHexString((payload[6] & 0xff) << 8)) + "." + (Integer.toHexString((payload[5] & 0xf0) >> 4)) + "." + (Integer.toHexString((payload[5] & 0x0f) >> 0));
					} else {
						this.firmwareVersion = "Not Available";
						this.bootloaderVersion = "Not Available";
					}
					done = true;
				} else if ((intype == (byte)0x80) && ((payload[0] == 0x01) || (payload[0] == 0x02))) {
					this.firmwareVersion = "Not Available";
					this.bootloaderVersion = "Not Available";
					done = true;
				}
				break;
			case STATE_GET_UPDATED_DEVICE_INFO:
				if ((intype == (byte)0x91) && (payload[1] == 0x01)) {
					if ((payload[0] == 0x00) && (payload[2] == 0x09)) {
						this.firmwareVersion = (Integer.toHexString((payload[4] & 0xff) << 8)) + "." + (Integer.toHexString((payload[3] & 0xf0) >> 4)) + "." + (Integer.toHexString((payload[3] & 0x0f) >> 0));
						this.bootloaderVersion = (Integer.toHexString((payload[6] & 0xff) << 8)) + "." + (Integer.toHexString((payload[5] & 0xf0) >> 4)) + "." + (Integer.toHexString((payload[5] & 0x0f) >> 0));
					} else {
						this.firmwareVersion = "Not Available";
						this.bootloaderVersion = "Not Available";
					}
					done = true;
				} else if ((intype == (byte)0x80) && ((payload[0] == 0x01) || (payload[0] == 0x02))) {
					this.firmwareVersion = "Not Available";
					this.bootloaderVersion = "Not Available";
					done = true;
				}
				break;
			default:
				done = false;
				break;
			}
			// Cancelling the retry first keeps RetryTask from swapping the state back after this
			// stage has advanced.
			if (done) {
				switch (this.state) {
				case STATE_GET_MORE_DEVICE_INFO:
					if (this.ready) {
						this.state = STATE_PREPARE_BOOTLOADER;
					} else {
						this.state = STATE_CONNECTED;
					}
					break;
				case STATE_GET_UPDATED_DEVICE_INFO:
					this.state = STATE_CONNECTED;
					break;
				case STATE_GET_DEVICE_INFO:
				case STATE_CHECK_FIRMWARE:
				case STATE_DISCONNECTED:
				case STATE_PREPARE_BOOTLOADER:
				case STATE_CONNECTED:
				case STATE_FAILED_FIRMWARE_CHECK:
				case STATE_BOOTLOADER_FAILED:
				default:
					break;
				}
				
				if (this.retryFuture != null) {
					this.retryFuture.cancel(true);
					this.retryTask = null;
				}
				
				this.advanceInit();
			}
		}
	}
	
	private void sendFrame(byte type, byte[] payload) {
		this.transport.send(buildFrame(type, payload));
	}
	
	/**
	 * Frames start with 0x1B, which PacketCodec requires before it delivers a received frame; a
	 * null payload gives a 2-byte frame.
	 */
	private static byte[] buildFrame(byte type, byte[] payload) {
		int payloadLength = 0;
		if (payload != null) {
			payloadLength = payload.length;
		}
		byte[] result = new byte[2 + payloadLength];
		result[0] = (byte)27;
		result[1] = type;
		if (payload != null) {
			System.arraycopy(payload, 0, result, 2, payloadLength);
		}
		return result;
	}
	
	/**
	 * Sends the requests for the current stage or reports the outcome. The first stage falls
	 * through so that a fresh connect and a retry of CHECK_FIRMWARE send the same requests.
	 */
	private void advanceInit() {
		switch (this.state) {
		case STATE_GET_DEVICE_INFO:
			this.state = BridgeDevice.STATE_CHECK_FIRMWARE;
			this.pendingIds = new ArrayList<Integer>();
			for(int id : SUPPORTED_IDS) {
				this.pendingIds.add(id);
			}
			// falls through to send the requests
		case STATE_CHECK_FIRMWARE:
			for (Integer id : this.pendingIds) {
				this.sendFrame((byte)0x01, new byte[] { (byte)id.intValue(), (byte)(id.intValue() >> 8) });
			}
			break;
		case STATE_PREPARE_BOOTLOADER:
			this.sendFrame((byte)0x11, new byte[] { 0x01, 0x09 });
			break;
		case STATE_CONNECTED:
			// Three challenges are queued before success is reported to the listener.
			this.pendingRetries = 3;
			for(int i = this.pendingRetries; i > 0; --i) {
				this.sendChallenge();
			}
			if (this.listener != null) {
				this.listener.ibridgeInitFinished(true);
			}
			break;
		case STATE_FAILED_FIRMWARE_CHECK:
		case STATE_BOOTLOADER_FAILED:
			if (this.listener != null) {
				this.listener.ibridgeInitFinished(false);
			}
			break;
		default:
			break;
		}
		// Moves to the waiting stage one above and arms a retry, e.g. CHECK_FIRMWARE (2) becomes 3
		// with previousState 2, and on timeout RetryTask swaps back to 2 and resends. One
		// RetryTask is reused until a finished stage clears it.
		if (this.state == STATE_CHECK_FIRMWARE || this.state == STATE_PREPARE_BOOTLOADER) {
			this.previousState = this.state;
			this.state++;
			if(this.retryTask == null) {
				this.retryTask = new RetryTask();
			}
			retryFuture = scheduler.schedule(retryTask, 3000, TimeUnit.MILLISECONDS);
		}
	}
	
	/**
	 * Appends directly, so challenges skip the random drop and the counter in enqueue; each one is
	 * 16 random bytes of type 96 with a 500 ms timeout, and ChallengeMatcher keeps the sent bytes.
	 */
	private synchronized void sendChallenge() {
		ArrayList<PendingCommand> arraylist = this.pendingCommands;
		byte[] data = new byte[16];
		new Random().nextBytes(data);
		arraylist.add(new PendingCommand(this.buildFrame((byte)96, data), new ChallengeMatcher(this, data), 500));
		if (this.pendingCommands.size() == 1) {
			this.processQueue();
		}
	}

	/**
	 * Rotates the array right by one bit as a single big-endian bit string: the low bit of the
	 * last byte becomes the top bit of the first, e.g. {0x00, 0x01} becomes {0x80, 0x00}.
	 */
	private static void rotateRight(byte[] value) {
		int tm = ((value[value.length - 1] & 1) == 1) ? 0x80 : 0;
		for (int i = value.length - 1; i > 0; i--) {
			int t1 = (((value[i] >> 1) & 0x7f) | (((value[i - 1] & 1) == 1) ? 0x80 : 0));
			value[i] = (byte)t1;
		}
		int tt = (((value[0] >> 1) & 0x7f) | tm);
		value[0] = (byte)tt;
	}
	
	/**
	 * Only the overlapping length is combined.
	 */
	private static void xorInto(byte[] a, byte[] b) {
		for (int i = 0; i < Math.min(a.length, b.length); i++) {
			a[i] ^= b[i];
		}
	}
	
	/**
	 * Copies up to 16 challenge bytes into a zeroed buffer, then runs 64 steps. Each step XORs in
	 * the key when the current low bit of the pattern is set, then rotates the buffer; the first
	 * 32 steps use the first pattern and the next 32 the second.
	 */
	static byte[] computeChallengeResponse(BridgeDevice device, byte[] challenge, byte[] key, int firstMask, int secondMask) {
		// Fixed bit patterns are used; the mask parameters are not read
		byte[] result = new byte[16];
		int remaining = 32;
		int pattern = 557064756;
		System.arraycopy(challenge, 0, result, 0, Math.min(challenge.length, 16));
		for (int round = 32; round > 0; round--) {
			if ((pattern & 1) == 1) {
				xorInto(result, key);
			}
			rotateRight(result);
			pattern >>= 1;
		}
		int secondPattern = 664220296;
		for (; remaining > 0; remaining--) {
			if ((secondPattern & 1) == 1) {
				xorInto(result, key);
			}
			rotateRight(result);
			secondPattern >>= 1;
		}
		return result;
	}
}
