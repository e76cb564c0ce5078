/*
 * Builds the unescaped binary frame for one device command and keeps the listener to tell about
 * its outcome. The layout is two size bytes, frame id, command id, device id, the payload decoded
 * from hex, and a one-byte XOR checksum over everything before it. TransmissionHandler matches
 * responses to it by frame id through isAck and reports the result through notifyListener; destroy
 * drops the listener once the message is handled.
 */
package messages;

public class CommandMessage
{
	/**
	 * Two size bytes, three header bytes and the checksum; for example, a 3-byte payload gives a
	 * 9-byte packet.
	 */
	private static final int PACKET_OVERHEAD_SIZE = 6;
	private static final int DATA_SIZE_MSB_INDEX = 0;
	private static final int DATA_SIZE_LSB_INDEX = 1;
	private static final int FRAME_ID_INDEX = 2;
	private static final int COMMAND_ID_INDEX = 3;
	private static final int DEVICE_ID_INDEX = 4;
	private static final int PAYLOAD_START_INDEX = 5;
	private byte frameId;
	private CommandTypes command;
	private byte deviceId = 1;
	private String payload;
	private byte[] packet;
	private MessageListener listener;

	public static enum CommandTypes
	{
		SET_SYSTEM_EPOC_TIME((byte) 1),
		GET_SYSTEM_EPOC_TIME((byte) 2),
		LIST_AVAILABLE_DEVICES((byte) 3),
		CONNECT_DEVICE((byte) 4),
		DISCONNECT_DEVICE((byte) 5),
		GET_CONNECTED_DEVICES((byte) 6),
		SET_PRINT_STRING((byte) 7),
		GET_PRINT_STRING((byte) 8),
		SET_BOLDLEVEL((byte) 9),
		GET_BOLDLEVEL((byte) 10),
		PRINT((byte) 11),
		CLEAN_NOZZLES((byte) 12),
		LIMIT_SWITCH_CONTROL((byte) 13),
		ANGLE_SENSOR_CONTROL((byte) 14),
		MOVE_ARM((byte) 15),
		PRINT_TEST_PATTERN((byte) 16),
		GET_INC_LEVEL((byte) 17),
		READ_SERVICE_INTERVAL_COUNTERS((byte) 18),
		RESET_SERVICE_INTERVAL_COUNTERS((byte) 19),
		READ_FAULT_CODES((byte) 20),
		CLEAR_FAULT_CODE((byte) 21),
		GET_FREEZE_FRAME_DATA((byte) 22),
		ERASE_FLASH_MEMORY((byte) 23) ,
		PROG_FLASH_MEMORY((byte) 24) ,
		GET_CHECKSUM((byte) 25)    ,
		ENTER_BOOTLOADER((byte) 26)  ,
		LEAVE_BOOTLOADER((byte) 27)       ,
		GET_CURRENT_FIRMWARE_VERSION((byte) 28) ,
		GET_CURRENT_BOOTLOADER_VERSION((byte) 29);
		public byte id;
		CommandTypes(byte commandId)
		{
			id = commandId;
		}
	};

	public CommandMessage(int frameId, CommandTypes command, String payloadAsHexString)
	{
		// The id is kept as a byte, so 255 is stored as -1 and getFrameId returns -1 for it.
		this.frameId = (byte) frameId;
		this.command = command;
		this.payload = payloadAsHexString;
		if(payloadAsHexString.length()/2 > 128) throw new IllegalArgumentException("payload size is to big");
		createPacket();
	}

	public byte[] getPacket()
	{
		return packet;
	}



	private void createPacket()
	{
		// The size counts the frame, command and device ids plus the payload, but not the size
		// bytes or the checksum. It is at most 3 + 128 = 131, so the high byte is always 0.
		int dataSize = 3+payload.length()/2;
		packet = new byte[payload.length()/2+PACKET_OVERHEAD_SIZE];
		packet[DATA_SIZE_MSB_INDEX] = (byte) ((dataSize >> 8) & 0xff);
		packet[DATA_SIZE_LSB_INDEX] = (byte) (dataSize & 0xff);

		packet[FRAME_ID_INDEX] = frameId;
		packet[COMMAND_ID_INDEX] = command.id;
		packet[DEVICE_ID_INDEX] = deviceId;

		//Add payload
		int i=0;
		for (i = 0; i < payload.length(); i+=2)
		{
			// Each pair of hex digits becomes one byte. An odd length leaves a single trailing
			// digit and substring throws; a non-hex pair makes parseInt throw
			// NumberFormatException.
			String hexByte = payload.substring(i, i+2);
			int intValue = Integer.parseInt(hexByte, 16);
			packet[i/2+PAYLOAD_START_INDEX] = (byte) intValue;
		}
		//calculate CRC
		byte crc = 0;
		for (i = 0; i < packet.length-1; i++)
		{
			crc ^= packet[i];
		}

		packet[packet.length-1] = crc;
	}

	public boolean isAck(ResponseMessage responseMessage)
	{
		System.out.println("Is Ack control expected frameId: " + this.frameId);
		System.out.println("Is Ack control expected deviceId: " + this.deviceId);
		System.out.println("Is Ack control responseMessage: " + responseMessage.toString());
		// Only the frame id decides the match; the device id and the response status are not
		// compared.
		if(responseMessage.getFrameId() == this.frameId)
		{
			return true;
		}
		return false;
	}

	public void setListener(MessageListener listener)
	{
		this.listener = listener;
	}

	public void destroy()
	{
		listener = null;
	}

	public void notifyListener(boolean transmissionWasSuccessful)
	{
		if(listener != null)
		{
			listener.messageHandled(transmissionWasSuccessful);
		}
	}

	public int getFrameId()
	{
		return frameId;
	}
}
