/*
 * Frames a packet for the wire: it prepends START_BYTE and puts ESC_BYTE before each byte equal to
 * START_BYTE or ESC_BYTE, so a 6-byte packet containing one such byte becomes 8 bytes.
 */
package messages;

import java.util.ArrayList;
import java.util.List;

public class EscapedPacketCreator
{
	private byte[] inputPacket;

	public EscapedPacketCreator(byte[] inputPacket)
	{
		this.inputPacket = inputPacket;
	}

	public byte[] createEscapedpacket()
	{

		List<Byte>  outPacketList = new ArrayList<Byte>();
		outPacketList.add(MessageDefines.START_BYTE);
		for(byte b: inputPacket)
		{
			if(b == MessageDefines.START_BYTE || b == MessageDefines.ESC_BYTE)
			{
				outPacketList.add(MessageDefines.ESC_BYTE);
			}
			outPacketList.add(b);
		}
		byte[] outPacket = new byte[outPacketList.size()];
		for(int i=0; i<outPacketList.size(); i++)
		{
			outPacket[i] = outPacketList.get(i);
		}
		return outPacket;
	}
}
