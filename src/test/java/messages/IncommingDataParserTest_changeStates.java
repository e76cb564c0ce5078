/*
 * Drives the parser byte by byte and checks its state after each step. Many tests first call an
 * earlier test to reach their starting state, and they share the field i along that chain. The
 * tests at the head of a chain create a fresh parser, so each chain starts from WAITING_FOR_START.
 * initPacket sends a start marker, a size four larger than the payload length, and a four-byte
 * header without a check byte.
 */
package messages;

import org.junit.Test;

import test.util.Assert;

public class IncommingDataParserTest_changeStates {

	/**
	 * Shared by a test and the tests it calls; tests that declare their own local parser do not
	 * touch it.
	 */
	private IncommingDataParser i;

	@Test
	public void setWaitingForStartStateWhenCreated() {
		IncommingDataParser i = new IncommingDataParser();
		Assert.AssertEqual(IncommingDataParser.State.WAITING_FOR_START, i.getState());
	}

	@Test
	public void waitingForStartoReceivingDataSizeWhenStartByteIsReceived() {
		i = new IncommingDataParser();
		i.putByte((byte)MessageDefines.START_BYTE);
		Assert.AssertEqual(IncommingDataParser.State.RECEIVING_DATA_SIZE, i.getState());
	}

	@Test
	public void receivingDataSizeToReceivingFrameIdWhenTwoBytesAreReceived() {
		waitingForStartoReceivingDataSizeWhenStartByteIsReceived();

		i.putByte((byte)0);
		Assert.AssertEqual(IncommingDataParser.State.RECEIVING_DATA_SIZE, i.getState());

		// High byte 0 and low byte 20 give a size of 20, which is inside 4 to 132, so the parser
		// moves on to the frame id.
		i.putByte((byte)20);
		Assert.AssertEqual(IncommingDataParser.State.RECEIVING_FRAME_ID, i.getState());
	}

	@Test
	public void receivingDataSizeToWaitForStartWhenDataSizeIsToBig() {
		IncommingDataParser i = new IncommingDataParser();
		i.putByte((byte)MessageDefines.START_BYTE);

		try {
			i.putByte((byte)0);
			// (byte)133 is negative, but the parser masks it back to 133, which is over 132. The
			// parser resets its state before it throws, and the exception is swallowed so that
			// only the state is checked.
			i.putByte((byte)133);
		} catch (IllegalArgumentException e) {
		}

		Assert.AssertEqual(IncommingDataParser.State.WAITING_FOR_START, i.getState());

		
	}

	@Test
	public void escapeStartCharInreceivingDataSizeState() {
		waitingForStartoReceivingDataSizeWhenStartByteIsReceived();

		// A lone escape byte returns early, so the state does not change until the next byte
		// arrives.
		i.putByte(MessageDefines.ESC_BYTE);
		Assert.AssertEqual(IncommingDataParser.State.RECEIVING_DATA_SIZE, i.getState());

		i.putByte((byte) 0);
		Assert.AssertEqual(IncommingDataParser.State.RECEIVING_DATA_SIZE, i.getState());

		i.putByte(MessageDefines.ESC_BYTE);
		Assert.AssertEqual(IncommingDataParser.State.RECEIVING_DATA_SIZE, i.getState());

		// Escape plus start is taken as a literal low byte rather than a restart, giving a size of
		// 18 and the frame id state.
		i.putByte(MessageDefines.START_BYTE);
		Assert.AssertEqual(IncommingDataParser.State.RECEIVING_FRAME_ID, i.getState());
	}

	@Test
	public void receivingFrameIdToReceivingStatusWhenOneNoneEscapedByteIsReceived() {
		receivingDataSizeToReceivingFrameIdWhenTwoBytesAreReceived();

		// An ESC pair delivers one literal ESC byte as the frame id; message type and device id
		// follow.
		i.putByte(MessageDefines.ESC_BYTE);
		i.putByte(MessageDefines.ESC_BYTE);
		i.putByte((byte) 1);
		i.putByte((byte) 1);
		Assert.AssertEqual(IncommingDataParser.State.RECEIVING_STATUS, i.getState());
	}

	@Test
	public void receivingStatusToReceivingPayloadWhenOneNoneEscapedByteIsReceived() {
		receivingFrameIdToReceivingStatusWhenOneNoneEscapedByteIsReceived();

		// An escaped escape byte serves as the status. The size of 20 from the chain leaves 16
		// payload bytes, so the payload state follows.
		i.putByte(MessageDefines.ESC_BYTE);
		i.putByte(MessageDefines.ESC_BYTE);
		Assert.AssertEqual(IncommingDataParser.State.RECEIVING_PAYLOAD, i.getState());
	}

	@Test
	public void receivingStatusToReceivingCrcWhenDataSizeIsZero() {
		i = new IncommingDataParser();

		int dataSize = 0;
		int frameId = 1;
		int status = 0;

		// The helper turns a size of 0 into a size field of 4, so there is no payload and the
		// status leads straight to the check byte.
		initPacket(dataSize, frameId, status);

		Assert.AssertEqual(IncommingDataParser.State.RECEIVING_CRC, i.getState());
	}

	@Test
	public void receivingPayloadToReceivingCrcWhenPayloadOf55BytesIsrecieved() {
		i = new IncommingDataParser();

		int dataSize = 55;
		int frameId = 1;
		int status = 0;

		initPacket(dataSize, frameId, status);

		// A size field of 59 gives payload indexes 0 to 54. Index 54 equals 59 - 5, so only the
		// 55th byte switches to the check state.
		for (int j = 0; j < 54; j++) {
			i.putByte((byte) 0);
			Assert.AssertEqual(IncommingDataParser.State.RECEIVING_PAYLOAD, i.getState(), j + "");
		}

		i.putByte((byte) 0);
		Assert.AssertEqual(IncommingDataParser.State.RECEIVING_CRC, i.getState());
	}

	@Test
	public void receivingPayloadToReceivingCrcWhenPayloadOf1BytesIsrecieved() {
		i = new IncommingDataParser();

		int dataSize = 1;
		int frameId = 1;
		int status = 0;

		initPacket(dataSize, frameId, status);

		// A size field of 5 gives a single payload byte at index 0, which equals 5 - 5 and ends
		// the payload.
		i.putByte((byte) 0);

		Assert.AssertEqual(IncommingDataParser.State.RECEIVING_CRC, i.getState());
	}

	@Test
	public void receivingCRCToWaitingForStartWhenOneNoneEscapedByteIsRecieved() {
		receivingPayloadToReceivingCrcWhenPayloadOf55BytesIsrecieved();

		// A lone escape byte only sets the pending escape, so the check byte is still awaited.
		i.putByte(MessageDefines.ESC_BYTE);
		Assert.AssertEqual(IncommingDataParser.State.RECEIVING_CRC, i.getState());
	}

	@Test
	public void returnToReceivingDataSizeWhenNonescapedStartByteIsReceived() {
		receivingDataSizeToReceivingFrameIdWhenTwoBytesAreReceived();
		// Each segment reaches a later state from a fresh parser through the called test, then
		// shows that an unescaped start byte goes back to the size field.
		i.putByte(MessageDefines.START_BYTE);
		Assert.AssertEqual(IncommingDataParser.State.RECEIVING_DATA_SIZE, i.getState());

		receivingFrameIdToReceivingStatusWhenOneNoneEscapedByteIsReceived();
		i.putByte(MessageDefines.START_BYTE);
		Assert.AssertEqual(IncommingDataParser.State.RECEIVING_DATA_SIZE, i.getState());

		receivingStatusToReceivingPayloadWhenOneNoneEscapedByteIsReceived();
		i.putByte(MessageDefines.START_BYTE);
		Assert.AssertEqual(IncommingDataParser.State.RECEIVING_DATA_SIZE, i.getState());

	}

	/**
	 * Adds the 4 header bytes to the given size and sends it big-endian. Frame id, message type,
	 * device id and status follow, and no check value is tracked.
	 */
	private void initPacket(int dataSize, int frameId, int status) {
		dataSize = dataSize + 4;

		i.putByte((byte) MessageDefines.START_BYTE);

		i.putByte((byte) ((dataSize >> 8) & 0xFF)); // dataSize
		i.putByte((byte) (dataSize & 0xFF)); // dataSize
		i.putByte((byte) frameId); // frameId
		i.putByte((byte) 1); // message type
		i.putByte((byte) 1); // device id
		i.putByte((byte) status); // status
	}
}
