/*
 * Callback that reports whether a message was handled, as a single success flag.
 */
package messages;

public interface MessageListener {
	void messageHandled(boolean success);
}
