/*
 * Sink for raw outgoing bytes, used for every TransmissionHandler send.
 */
package communication;

public interface SendMessagemethodOwner
{
	void sendByteData(byte[] bytes);
}
