/*
 * Start and escape marker bytes and the largest accepted size field.
 */
package messages;

public interface MessageDefines {
	Byte START_BYTE = (byte) 0x12;
	Byte ESC_BYTE = (byte) 0x7d;
	int MAX_PAYLOAD_SIZE = 132;
}
