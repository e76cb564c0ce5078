/*
 * Holds the fields of one decoded frame; the payload array is stored and returned by reference,
 * not copied.
 */
package messages;

public class ResponseMessage {
	private byte frameId;
	private byte status;
	private byte[] payload;
	private byte messageType;
	private byte deviceId;

	public ResponseMessage(byte frameId, byte messageType, byte deviceId, byte status, byte[] payload) {
		this.frameId = frameId;
		this.status = status;
		this.payload = payload;
		this.messageType = messageType;
		this.deviceId = deviceId;
	}

	public byte getFrameId() {
		return frameId;
	}

	public byte getStatus() {
		return status;
	}

	public byte[] getPayload() {
		return payload;
	}

	public byte getMessageType() {
		return messageType;
	}

	public byte getDeviceId() {
		return deviceId;
	}

	@Override
	public String toString() {
		// Prints the four header bytes as signed decimals and leaves out the payload.
		String s = "FrameID:";
		s += frameId + " ";
		s += "TYPE:";
		s += messageType + " ";
		s += "deviceId:";
		s += deviceId + " ";
		s += "status:";
		s += status + " ";
		return s;
	}
}
