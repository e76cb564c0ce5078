/*
 * Contract for writing string or byte data and registering a receive listener.
 */
package serial;

public interface SerialCommInterface {

	public void writeData(String data);
	public void writeData(byte[] data);
	public void setReceivedDataListener(ReceivedDataListener listener);
		
}
