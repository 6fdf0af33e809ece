/*
 * Frames outgoing data and parses incoming bytes. send wraps data in a 0x95 0x19 header with a
 * total length and a trailing checksum and passes the packet to the FrameSink. receive feeds bytes
 * through a ParseState machine that may span calls, checks the checksum and delivers payloads
 * starting with 0x1B to each registered FrameListener. The first listener added and the last one
 * removed switch the sink through control calls.
 */
package com.lantaza.iBridgeLibSDK;

import java.util.ArrayList;
import java.util.Iterator;

public final class PacketCodec implements ByteInput {
	private ParseState state;
	private int payloadLength;
	private int payloadOffset;
	private byte[] payload;
	private ArrayList<FrameListener> listeners;
	private FrameSink sink;
	
	public enum ParseState {
		SYNC,
		START,
		LENGTH,
		UPPER_LENGTH,
		LOWER_LENGTH,
		BODY,
		CHECKSUM
	}
		
	public PacketCodec(FrameSink sink) {
		this.state = ParseState.SYNC;
		this.listeners = new ArrayList<FrameListener>();
		this.sink = sink;
	}
	
	/**
	 * Adding the first listener calls control(1, this), which hands this codec to the sink as its
	 * byte input; removing the last listener calls control(1).
	 */
	public final void addListener(FrameListener listener) {
		synchronized (this.listeners) {
			if (this.listeners.size() == 0)
				this.sink.control(1, this);
			this.listeners.add(listener);
		}
	}
	
	public final void removeListener(FrameListener listener) {
		synchronized (this.listeners) {
			Iterator<FrameListener> it = this.listeners.iterator();
			while (it.hasNext())
				if (it.next() == listener)
					it.remove();
			if (this.listeners.size() == 0)
				this.sink.control(1);
		}
	}
	
	@Override
	protected final void finalize() {
        this.sink.control(1);
	}

	/**
	 * The length counts the whole packet including the checksum. Data of 10 bytes gives a 14-byte
	 * packet with byte [2] = 14, data at 3..12 and the checksum at 13. When data.length + 4
	 * reaches 256, the length is instead 0 followed by a big-endian 16-bit value and a 6-byte
	 * overhead.
	 */
	public final void send(byte[] data) {
        FrameSink sink = this.sink;
        boolean extendedLength = (data.length + 4) >= 256;
		int headerSize = extendedLength ? 6 : 4;
        byte[] packet = new byte[headerSize + data.length];

		packet[0] = (byte)0x95;
		packet[1] = (byte)0x19;
		if (extendedLength) {
			packet[2] = 0;
			packet[3] = (byte)(packet.length >> 8);
			packet[4] = (byte)packet.length;
			System.arraycopy(data, 0, packet, 5, data.length);
		} else {
			packet[2] = (byte)packet.length;
			System.arraycopy(data, 0, packet, 3, data.length);
		}
        packet[packet.length - 1] = PacketCodec.computeChecksum(data);
		sink.write(1, packet);
	}
	
	@Override
	public final void receive(byte[] data, int len) {
		int pos = 0;
		while(pos < Math.min(len, data.length)) {
			final byte b = data[pos];
			switch (state) {
			case SYNC:
				if(b == (byte)0x95) state = ParseState.START;
				break;
			case START:
				if(b == (byte)0x19) {
					state = ParseState.LENGTH;
				} else if(b == (byte)0x95) {
					state = ParseState.START;
				} else {
					state = ParseState.SYNC;
				}
				break;
			case LENGTH:
				if(b == (byte)0) {
					state = ParseState.UPPER_LENGTH;
				} else if((b & 0xFF) < 6){
					state = ParseState.SYNC;
				} else {
					// The length byte minus 4 (3 header bytes plus checksum) gives the payload
					// size, e.g. 14 gives 10; values below 6 are rejected.
					payloadLength = (b & 0xFF) - 4; // minus 4 header sequence
					state = ParseState.BODY;
					payloadOffset = 0;
					payload = new byte[payloadLength];
				}
				break;
			case UPPER_LENGTH:
				payloadLength = (b & 0xFF) << 8;
				state = ParseState.LOWER_LENGTH;
				break;
			case LOWER_LENGTH:
				payloadLength += (b & 0xFF);
				// Extended lengths below 8 are rejected, and 6 bytes of overhead are subtracted.
				if (payloadLength < 8) {
					state = ParseState.SYNC;
				} else {
					payloadLength -= 6; // minus 6 header sequence
					state = ParseState.BODY;
					payloadOffset = 0;
					payload = new byte[payloadLength];
				}
				break;
			case BODY:
				// Copies as many body bytes as this buffer holds, and payloadOffset carries a
				// partial body into the next call; continue skips pos++ because pos has already
				// moved.
				int copyLen = Math.min(payloadLength - payloadOffset, Math.min(len, data.length) - pos);
				System.arraycopy(data, pos, payload, payloadOffset, copyLen);
				pos += copyLen;
				payloadOffset += copyLen;
				if (payloadOffset == payloadLength) {
					state = ParseState.CHECKSUM;
				}
				continue; // pos incremented earlier
			case CHECKSUM:
				// Frames that fail the checksum are dropped without notice.
				if (b == computeChecksum(payload)) {
					// Fire event with the frame
					synchronized (listeners) {
						for(FrameListener listener : listeners) {
							if (0x1B == (payload[0] & 0xFF)) listener.receive(payload);
						}
					}
				}
				state = ParseState.SYNC;
				break;
			default:
				break;
			}
			pos++;
		}
	}
	
	/**
	 * Two's-complement negation of the byte sum of a header constant (0x95 + 0x19 + overhead -
	 * 0x5A), the high and low bytes of data.length and every data byte; the receiver recomputes it
	 * over the payload and compares.
	 */
	private static byte computeChecksum(byte[] data) {
		final byte header_size = (byte)(((data.length + 4) >= 256) ? 6 : 4);
		final byte header_padding = (byte)(0x5A);
		final byte prefix = (byte)(0x95);
		final byte suffix = (byte)(0x19);
		//	Sync byte (0x95) + start byte (0x19) + header size (0x04 or 0x06) - 0x5A
		byte checksum = (byte)(prefix + suffix + header_size - header_padding);
		//	data length MSB, data length LSB, and data into CHKSUM
		checksum += (byte)((data.length >> 8) & 0x000000FF);
		checksum += (byte)(data.length & 0x000000FF);
		for(byte b: data) checksum += b;
		
		checksum = (byte)(~checksum);
		checksum += (byte)(0x00000001);
		
		return checksum;
	}
}
