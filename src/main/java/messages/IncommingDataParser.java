/*
 * Decodes a byte stream, one putByte call per byte, into response messages, keeping its state
 * machine in fields. A frame is a start marker, a big-endian two-byte size, four header bytes,
 * size minus four payload bytes and a check byte. An escape byte makes the byte after it literal.
 * putByte returns true only when the XOR check passes, and getResponseMessage then returns a copy
 * of the message. On a bad size or check byte the parser goes back to waiting for a start byte and
 * throws IllegalArgumentException.
 */
package messages;

public class IncommingDataParser {

	public enum State {
		WAITING_FOR_START, RECEIVING_DATA_SIZE, RECEIVING_FRAME_ID, RECEIVING_MESSAGE_TYPE, RECEIVING_DEVICE_ID, RECEIVING_STATUS, RECEIVING_PAYLOAD, RECEIVING_CRC 
	}

	private State state = State.WAITING_FOR_START;
	private int byteCounter = 0;
	/**
	 * Set by an escape byte and cleared by the next byte, which is then taken literally, so an
	 * escape pair gives one literal escape byte and escape plus start gives a literal start byte
	 * without restarting.
	 */
	private boolean doEscape;
	private int dataSize;
	private int calculatedCrc;
	ResponseMessage responseMessage;
	private byte frameId;
	private byte status;
	private byte[] payload;
	private byte messageType;
	private byte deviceId;

	public State getState() {
		return state;
	}

	public boolean putByte(byte b) {
		if (!doEscape && b == MessageDefines.ESC_BYTE) {
			doEscape = true;
			return false;
		} else if (b == MessageDefines.START_BYTE && !doEscape) {
			byteCounter = 0;
			calculatedCrc = 0;
			state = State.RECEIVING_DATA_SIZE;
			return false;
		}

		doEscape = false;
		// The check byte is XORed in as well, so a valid frame leaves this at 0. Escape bytes
		// never reach this line.
		calculatedCrc ^= b;

		switch (state) {
		case WAITING_FOR_START:
			// Only an escaped start byte gets here, because unescaped ones return above.
			if (b == MessageDefines.START_BYTE) {
				byteCounter = 0;
				calculatedCrc = 0;
				state = State.RECEIVING_DATA_SIZE;
			}
			break;

		case RECEIVING_DATA_SIZE:
			if (byteCounter == 0) {
				dataSize = (b & 0xFF) << 8;
			} else if (byteCounter == 1) {
				dataSize |= b & 0xFF;
				byteCounter = 0;
				// The size counts the four header bytes, so 4 to 132 allows 0 to 128 payload
				// bytes. For example, 0x00 then 0x14 gives 20, which is a 16-byte payload.
				if (dataSize > MessageDefines.MAX_PAYLOAD_SIZE) {
					state = State.WAITING_FOR_START;
					throw new IllegalArgumentException("Data size is to large: " + dataSize);
				} else if (dataSize < 4) {
					state = State.WAITING_FOR_START;
					throw new IllegalArgumentException("Data size is to small (header size is 4): " + dataSize);
				} else {
					state = State.RECEIVING_FRAME_ID;
				}
			}
			byteCounter++;
			break;

		case RECEIVING_FRAME_ID:
			byteCounter = 0;
			frameId = b;
			state = State.RECEIVING_MESSAGE_TYPE;
			break;

		case RECEIVING_MESSAGE_TYPE:
			byteCounter = 0;
			messageType = b;
			state = State.RECEIVING_DEVICE_ID;
			break;

		case RECEIVING_DEVICE_ID:
			byteCounter = 0;
			deviceId = b;
			state = State.RECEIVING_STATUS;
			break;

		case RECEIVING_STATUS:
			byteCounter = 0;
			status = b;
			// A new array for each frame, so a message already built keeps its own payload.
			payload = new byte[dataSize - 4];
			if (dataSize > 4) {
				state = State.RECEIVING_PAYLOAD;
			} else {
				state = State.RECEIVING_CRC;
			}
			break;

		case RECEIVING_PAYLOAD:
			payload[byteCounter] = b;
			// dataSize - 5 is the last payload index: a size of 7 fills indexes 0 to 2 and
			// switches after index 2.
			if (byteCounter == dataSize - 5) {
				state = State.RECEIVING_CRC;
			}
			byteCounter++;
			break;

		case RECEIVING_CRC:
			int crc = b;
			if (calculatedCrc == 0) {
				responseMessage = new ResponseMessage(frameId, messageType, deviceId, status, payload);
				state = State.WAITING_FOR_START;
				return true;
			} else {
				// Like the size errors, this waits for the next start byte.
				state = State.WAITING_FOR_START;
				throw new IllegalArgumentException("incorrect crc received: calculated:" + calculatedCrc + " received:" + crc);
			}
		}
		return false;
	}

	public ResponseMessage getResponseMessage() {
		// Null until the first valid frame; after that the last valid message stays, because
		// errors do not clear it.
		if (responseMessage == null) {
			return null;
		} else {
			// hand out a copy so callers cannot change the stored message
			return new ResponseMessage(responseMessage.getFrameId(), responseMessage.getMessageType(), responseMessage.getDeviceId(), responseMessage.getStatus(), responseMessage.getPayload().clone());
		}
	}
}
