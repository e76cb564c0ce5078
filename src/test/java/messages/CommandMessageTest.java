/*
 * Unit tests for CommandMessage packet building: overall length, each header byte, payload
 * decoding, the XOR checksum and the payload size limit.
 */
package messages;

import org.junit.Test;

import test.util.Assert;

public class CommandMessageTest
{
	@Test
	public void createPacketWithCorrectSize()
	{
		CommandMessage m = new CommandMessage(0, CommandMessage.CommandTypes.GET_SYSTEM_EPOC_TIME, "");
		// Length is payload bytes plus 6, so 0, 3 and 10 payload bytes give 6, 9 and 16.
		Assert.AssertEqual(6, m.getPacket().length);
		m = new CommandMessage(0, CommandMessage.CommandTypes.GET_SYSTEM_EPOC_TIME, "AAAAAA");
		Assert.AssertEqual(9, m.getPacket().length);
		m = new CommandMessage(0, CommandMessage.CommandTypes.GET_SYSTEM_EPOC_TIME, "12345678901234567890");
		Assert.AssertEqual(16, m.getPacket().length);
	}

	@Test
	public void addCommandIdToPacket()
	{
		CommandMessage m = new CommandMessage(0, CommandMessage.CommandTypes.GET_SYSTEM_EPOC_TIME, "");
		Assert.AssertEqual((byte) 2, m.getPacket()[3]);
		m = new CommandMessage(0, CommandMessage.CommandTypes.GET_CURRENT_BOOTLOADER_VERSION, "");
		Assert.AssertEqual((byte) 29, m.getPacket()[3]);
	}

	@Test
	public void addDataSizeToPacket()
	{
		CommandMessage m = new CommandMessage(0, CommandMessage.CommandTypes.GET_SYSTEM_EPOC_TIME, "");
		// Rebuilds the size from the two bytes; 3 header bytes plus 10 payload bytes give 13 in
		// the second case.
		Assert.AssertEqual(3, m.getPacket()[0]<<8 | m.getPacket()[1]);
		m = new CommandMessage(0, CommandMessage.CommandTypes.GET_SYSTEM_EPOC_TIME, "12345678901234567890");
		Assert.AssertEqual(13, m.getPacket()[0]<<8 | m.getPacket()[1]);
	}

	@Test
	public void addFrameIdToPacket()
	{
		CommandMessage m = new CommandMessage(1, CommandMessage.CommandTypes.GET_SYSTEM_EPOC_TIME, "");
		Assert.AssertEqual((byte) 1, m.getPacket()[2]);
		m = new CommandMessage(255, CommandMessage.CommandTypes.GET_SYSTEM_EPOC_TIME, "");
		// Frame id 255 is cast to a byte both in the constructor and in the expected value, so
		// both compare as -1.
		Assert.AssertEqual((byte) 255, m.getPacket()[2]);
	}

	@Test
	public void addDeviceIdToPacket()
	{
		CommandMessage m = new CommandMessage(1, CommandMessage.CommandTypes.GET_SYSTEM_EPOC_TIME, "");
		Assert.AssertEqual((byte) 1, m.getPacket()[4]);
	}

	@Test
	public void addPayloadToPacket()
	{
		CommandMessage m = new CommandMessage(1, CommandMessage.CommandTypes.GET_SYSTEM_EPOC_TIME, "414243");
		// The three decoded bytes land at indexes 5 to 7, right after the five header bytes.
		Assert.AssertEqual("A".getBytes()[0], m.getPacket()[5]);
		Assert.AssertEqual("B".getBytes()[0], m.getPacket()[6]);
		Assert.AssertEqual("C".getBytes()[0], m.getPacket()[7]);
	}

	@Test
	public void addCRCoPacket()
	{
		// The XOR runs over 00 0C 01 02 01 and the nine payload bytes. The header alone gives 0E,
		// and folding in 31 32 33 34 35 20 41 42 43 yields 5F.
		CommandMessage m = new CommandMessage(1, CommandMessage.CommandTypes.GET_SYSTEM_EPOC_TIME, "313233343520414243");
		// Index 14 is the checksum position for this 9-byte payload ("12345 ABC").
		Assert.AssertEqual((byte) 0x5F, m.getPacket()[14]);

	}

	@Test
	public void checkMaxPayloadSize()
	{
		String payload = "";
		// The test expects 256 hex characters (128 bytes) to be accepted and 258 to make the
		// constructor throw.
		for(int i=0; i<256; i++)
		{
			payload+="1";
		}
		CommandMessage m = new CommandMessage(1, CommandMessage.CommandTypes.GET_SYSTEM_EPOC_TIME, payload);

		payload = "";
		for(int i=0; i<258; i++)
		{
			payload+="1";
		}
		// The constructor checks length/2 > 128, so 258 characters give 129 and throw before the
		// packet is built; returning from the catch is the passing path.
		try{
		m = new CommandMessage(1, CommandMessage.CommandTypes.GET_SYSTEM_EPOC_TIME, payload);
		}
		catch (IllegalArgumentException e)
		{
			return;
		}
		org.junit.Assert.fail("Message constructor should have thrown an illegalArgumentException when payload size is 129 bytes");



	}
}
