/*
 * Runs a stop-and-wait protocol in which at most one command is in flight, held in pendingMessage,
 * while later commands wait in outQueue. A matching response clears the pending message, reports
 * success to its listener and sends the next queued command. A watchdog thread started by the
 * constructor resends the pending frame after 5 s of silence; when the retries run out, it reports
 * failure and stops. enqueCommandMessage runs on the caller's thread, addResponsMessage on the
 * reader thread and the watchdog on its own thread, so all three work on shared state under this
 * object's lock.
 */
package communication;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import messages.CommandMessage;
import messages.EscapedPacketCreator;
import messages.ResponseMessage;

public class TransmissionHandler implements Runnable
{
	private SendMessagemethodOwner sendMessagemethodOwner;
	private Queue<CommandMessage> outQueue = new LinkedBlockingQueue<CommandMessage>();
	private CommandMessage pendingMessage;
	private long pendingMessageTimeStamp;

	private boolean connectionLost = false;

	private int pendingMessageRetransmitCounter = 1;

	public TransmissionHandler(SendMessagemethodOwner sendMessagemethodOwner)
	{
		super();
		this.sendMessagemethodOwner = sendMessagemethodOwner;
		new Thread(this).start();
	}

	public synchronized void enqueCommandMessage(CommandMessage commandMessage)
	{
		if(pendingMessage == null)
		{
			sendMessage(commandMessage);
		}
		else
		{
			outQueue.add(commandMessage);
		}
	}

	public synchronized void addResponsMessage(ResponseMessage responseMessage)
	{
		System.out.println("Response Message Type: " + responseMessage.getMessageType());
		System.out.println("Response Message Payload: " + responseMessage.getPayload());
		System.out.println("Response Message Status: " + responseMessage.getStatus());

		// Responses that do not acknowledge the pending message are only logged. On a match, the
		// listener is notified before destroy clears it, and then the next queued command goes
		// out.
		if(pendingMessage != null && pendingMessage.isAck(responseMessage))
		{
			pendingMessage.notifyListener(true);
			pendingMessage.destroy();
			pendingMessage = null;
			if(!outQueue.isEmpty())
			{
				sendMessage(outQueue.poll());
			}
		}
	}

	public boolean isTimeout()
	{
		return connectionLost;
	}

	public void run()
	{
		while (!connectionLost)
		{
			// With two retransmits, a silent device gets sends at about 0 s, 5 s and 10 s, and
			// failure is reported after about 15 s.
			// Locked like addResponsMessage, so an acknowledgement cannot clear the pending message
			// mid-check.
			synchronized (this)
			{
				if (pendingMessage != null
						&& System.currentTimeMillis() - pendingMessageTimeStamp > 5000)
				{
					if(pendingMessageRetransmitCounter > 0)
					{

						pendingMessageRetransmitCounter--;
						pendingMessageTimeStamp = System.currentTimeMillis();
						sendMessagemethodOwner.sendByteData(new EscapedPacketCreator(
								pendingMessage.getPacket()).createEscapedpacket());
					}
					else
					{
						pendingMessage.notifyListener(false);
						connectionLost = true;
					}

				}
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
		}
	}

	private void sendMessage(CommandMessage commandMessage)
	{
		System.out.println("Sending command message frameId: " + commandMessage.getFrameId());
		pendingMessage = commandMessage;
		pendingMessageTimeStamp = System.currentTimeMillis();
		// Each new message starts with a fresh retransmit budget and timestamp, so retries used by
		// an earlier message do not carry over.
		pendingMessageRetransmitCounter = 2;
		sendMessagemethodOwner.sendByteData(new EscapedPacketCreator(commandMessage.getPacket()).createEscapedpacket());
	}
}
