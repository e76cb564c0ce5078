/*
 * Feeds one complete frame with a three-byte payload and a matching XOR check byte, then reads the
 * decoded message back from the parser.
 */
package messages;

import org.junit.Test;

import test.util.Assert;

public class IncommingDataParserTest_createMessage {

	private IncommingDataParser i;

	@Test
	public void setWaitingForStartStateWhenCreated() {
		i = new IncommingDataParser();

		int dataSize = 3;
		int frameId = 1;
		int status = 2;
		String payload = "ABC";

		initPacket(dataSize, frameId, status, payload);

		ResponseMessage responseMessage = i.getResponseMessage();

		// The helper sends a size field of 7, and the parser allocates 7 - 4 = 3 payload bytes.
		Assert.AssertEqual(dataSize, responseMessage.getPayload().length);
		Assert.AssertEqual((byte)frameId, responseMessage.getFrameId());
		Assert.AssertEqual((byte)status, responseMessage.getStatus());
		Assert.AssertEqual((byte)'A', responseMessage.getPayload()[0]);
		Assert.AssertEqual((byte)'B', responseMessage.getPayload()[1]);
		Assert.AssertEqual((byte)'C', responseMessage.getPayload()[2]);
	}

	private void initPacket(int dataSize, int frameId, int status, String payload) {
		// Running XOR of every byte after the start marker, the same sum the parser keeps. Sending
		// it brings the parser's total to 0. Here 0x00, 0x07, 1, 1, 1, 2 and 'A', 'B', 'C' come to
		// 0x44.
		byte crc = 0;
		int payloadDataSizeAndStatusSize = dataSize + 4;

		i.putByte((byte) MessageDefines.START_BYTE);

		byte b = (byte) ((payloadDataSizeAndStatusSize >> 8) & 0xFF);
		crc ^= b;
		i.putByte(b); // dataSize

		b = (byte) (payloadDataSizeAndStatusSize & 0xFF);
		crc ^= b;
		i.putByte(b); // dataSize

		b = (byte) frameId;
		crc ^= b;
		i.putByte(b); // frameId

		b = (byte) 1;
		crc ^= b;
		i.putByte(b); // message type

		b = (byte) 1;
		crc ^= b;
		i.putByte(b); // device id

		b = (byte) status;
		crc ^= b;
		i.putByte(b); // status

		for (char c : payload.toCharArray()) {
			b = (byte) c;
			crc ^= b;
			i.putByte(b);
		}

		// Only the check byte that completes a valid frame returns true.
		Assert.AssertEqual(true, i.putByte(crc));
	}
}
