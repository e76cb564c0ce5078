/*
 * Callback that takes a byte array of received data.
 */
package serial;

public interface ReceivedDataListener {

	public void onDataReceived(byte[] data);
	
}
