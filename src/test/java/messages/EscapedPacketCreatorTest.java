/*
 * Checks the escaping packet builder. Its output must begin with the start marker. Each start or
 * escape byte in the input must come out preceded by an escape byte, and other bytes must pass
 * through in order.
 */
package messages;

import org.junit.Test;

import test.util.Assert;

public class EscapedPacketCreatorTest {

	@Test
	public void addStartChar() {
		byte [] inPacket = {(byte)0x01, (byte)0x02, (byte)0x03};
		EscapedPacketCreator e = new EscapedPacketCreator(inPacket);
		byte [] outPacket = e.createEscapedpacket();
		
		Assert.AssertEqual(MessageDefines.START_BYTE, outPacket[0]);
	}
	
	@Test
	public void escapeESCChar() {
		// The escape bytes at input positions 2 and 4 each become two bytes, so the five input
		// bytes fill output indexes 1 to 7 after the start marker.
		byte [] inPacket = {0x01, 0x02, MessageDefines.ESC_BYTE, 0x02, MessageDefines.ESC_BYTE};
		EscapedPacketCreator e = new EscapedPacketCreator(inPacket);
		byte [] outPacket = e.createEscapedpacket();
		
		Assert.AssertEqual(MessageDefines.START_BYTE, outPacket[0]);
		Assert.AssertEqual((byte) 0x01, outPacket[1]);
		Assert.AssertEqual((byte) 0x02, outPacket[2]);
		Assert.AssertEqual(MessageDefines.ESC_BYTE, outPacket[3]);
		Assert.AssertEqual(MessageDefines.ESC_BYTE, outPacket[4]);
		Assert.AssertEqual((byte) 0x02, outPacket[5]);
		Assert.AssertEqual(MessageDefines.ESC_BYTE, outPacket[6]);
		Assert.AssertEqual(MessageDefines.ESC_BYTE, outPacket[7]);
	}
	
	@Test
	public void escapeStartChar() {
		// Same layout for start bytes: each becomes escape plus start, which the parser reads back
		// as one literal start byte.
		byte [] inPacket = {0x01, 0x02, MessageDefines.START_BYTE, 0x02, MessageDefines.START_BYTE};
		EscapedPacketCreator e = new EscapedPacketCreator(inPacket);
		byte [] outPacket = e.createEscapedpacket();
		
		Assert.AssertEqual(MessageDefines.START_BYTE, outPacket[0]);
		Assert.AssertEqual((byte) 0x01, outPacket[1]);
		Assert.AssertEqual((byte) 0x02, outPacket[2]);
		Assert.AssertEqual(MessageDefines.ESC_BYTE, outPacket[3]);
		Assert.AssertEqual(MessageDefines.START_BYTE, outPacket[4]);
		Assert.AssertEqual((byte) 0x02, outPacket[5]);
		Assert.AssertEqual(MessageDefines.ESC_BYTE, outPacket[6]);
		Assert.AssertEqual(MessageDefines.START_BYTE, outPacket[7]);
	}
}
