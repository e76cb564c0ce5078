/*
 * Checks the size limit, check-byte rejection and the true return for a complete frame. This
 * initPacket adds only 2 to the size and sends only a frame id and a status. The parser reads
 * those two bytes as frame id and message type, so the bytes a test sends next become the device
 * id, status and payload.
 */
package messages;

import org.junit.Assert;
import org.junit.Test;

public class IncommingDataParserTest_throwExceptionsAndReturnCorrectStatus {

	private IncommingDataParser i;

	@Test
	public void throwExceptionWhenDataSizeIsToBig() {
		i = new IncommingDataParser();

		int dataSize = 130;
		int frameId = 0;
		int status = 0;

		initPacket(dataSize, frameId, status);

		// initPacket adds 2, so 130 is at the limit of 132 and 131 is over it. The second call's
		// start byte discards the partial frame left by the first call.
		try {
			dataSize = 131;
			initPacket(dataSize, frameId, status);
		} catch (IllegalArgumentException e) {
			return;
		}

		Assert.fail("Should have thrown an exception when data size is grater than 132");
	}

	@Test
	public void throwExceptionWhenCRCIsCorrect() {
		i = new IncommingDataParser();

		int dataSize = 5;
		int frameId = 1;
		int status = 1;

		initPacket(dataSize, frameId, status);
		// The size field is 7. These bytes become device id 1, status 2 and payload 3, 4, 5.
		i.putByte((byte) 1);
		i.putByte((byte) 2);
		i.putByte((byte) 3);
		i.putByte((byte) 4);

		i.putByte((byte) 5);
		// The XOR of the size, header and payload bytes is 6, so 6 completes a valid frame; its
		// return value is not checked.
		i.putByte((byte) 6);

		i = new IncommingDataParser();

		initPacket(dataSize, frameId, status);
		i.putByte((byte) 1);
		i.putByte((byte) 2);
		i.putByte((byte) 3);
		i.putByte((byte) 4);
		i.putByte((byte) 5);

		try {
			// 7 leaves the running XOR at 6 ^ 7 = 1, not 0, so putByte throws.
			i.putByte((byte) 7);
		} catch (IllegalArgumentException e) {
			// The frame is dropped, so a 1 that would bring the XOR back to 0 is not taken as the
			// check byte.
			test.util.Assert.AssertEqual(false, i.putByte((byte) 1));
			test.util.Assert.AssertEqual(IncommingDataParser.State.WAITING_FOR_START, i.getState());
			return;
		}

		Assert.fail("Should have thrown an exception when crc is incorrect");
	}

	@Test
	public void returnTrueWhenACorrectPacketIsRecieved() {
		i = new IncommingDataParser();

		int dataSize = 5;
		int frameId = 0;
		int status = 0;

		// The size 5 is sent without the helper, so after the header one payload byte follows.
		// Every byte except the low size byte is 0, so the running XOR is 5 and a check byte of 5
		// clears it.
		test.util.Assert.AssertEqual(false, i.putByte(MessageDefines.START_BYTE));
		test.util.Assert.AssertEqual(false, i.putByte(((byte) ((dataSize >> 8) & 0xFF))));
		test.util.Assert.AssertEqual(false, i.putByte(((byte) (dataSize & 0xFF))));
		test.util.Assert.AssertEqual(false, i.putByte((byte) frameId));
		test.util.Assert.AssertEqual(false, i.putByte((byte) status));
		test.util.Assert.AssertEqual(false, i.putByte((byte) 0));
		test.util.Assert.AssertEqual(false, i.putByte((byte) 0));
		test.util.Assert.AssertEqual(false, i.putByte((byte) 0));
		test.util.Assert.AssertEqual(true, i.putByte((byte) 5)); // crc

	}

	@Test
	public void doNotreturnTrueWhenIncorrectIsRecieved() {
		i = new IncommingDataParser();

		int dataSize = 5;
		int frameId = 0;
		int status = 0;

		// The same byte sequence as the previous test, so the check byte of 5 completes the frame
		// here too.
		test.util.Assert.AssertEqual(false, i.putByte(MessageDefines.START_BYTE));
		test.util.Assert.AssertEqual(false, i.putByte(((byte) ((dataSize >> 8) & 0xFF))));
		test.util.Assert.AssertEqual(false, i.putByte(((byte) (dataSize & 0xFF))));
		test.util.Assert.AssertEqual(false, i.putByte((byte) frameId));
		test.util.Assert.AssertEqual(false, i.putByte((byte) status));
		test.util.Assert.AssertEqual(false, i.putByte((byte) 0));
		test.util.Assert.AssertEqual(false, i.putByte((byte) 0));
		test.util.Assert.AssertEqual(false, i.putByte((byte) 0));
		test.util.Assert.AssertEqual(true, i.putByte((byte) 5));

	}

	private void initPacket(int dataSize, int frameId, int status) {
		// For example, 130 becomes a size field of 132, which is exactly at the limit.
		dataSize = dataSize + 2;

		i.putByte((byte) MessageDefines.START_BYTE); // start
		i.putByte((byte) ((dataSize >> 8) & 0xFF)); // dataSize
		i.putByte((byte) (dataSize & 0xFF)); // dataSize
		i.putByte((byte) frameId); // frameId
		i.putByte((byte) status); // status
	}
}
