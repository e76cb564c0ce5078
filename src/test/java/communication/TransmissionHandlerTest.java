/*
 * Tests that TransmissionHandler keeps only one command outstanding at a time. Queued messages go
 * out only when a response with the matching frame id arrives, and an unanswered command is resent
 * and then reported as failed. The fake sender records each byte array and the time it was sent.
 * Each message's listener records the success flag it receives. The tests read these shared lists
 * after driving the handler.
 */
package communication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import messages.CommandMessage;
import messages.EscapedPacketCreator;
import messages.MessageListener;
import messages.ResponseMessage;
import test.util.Assert;

public class TransmissionHandlerTest {

	private final List<byte[]> sent = new ArrayList<byte[]>();
	private final List<Long> sentAt = new ArrayList<Long>();
	private final List<Boolean> heard = new ArrayList<Boolean>();

	/**
	 * Sends are synchronized because retransmits happen while the test thread is asleep in the
	 * polling loop, so they must come from another thread.
	 */
	private TransmissionHandler handler = new TransmissionHandler(new SendMessagemethodOwner() {
		public synchronized void sendByteData(byte[] bytes) {
			sent.add(bytes);
			sentAt.add(System.currentTimeMillis());
		}
	});

	private CommandMessage message(int frameId) {
		CommandMessage m = new CommandMessage(frameId, CommandMessage.CommandTypes.PROG_FLASH_MEMORY, "0102");
		m.setListener(new MessageListener() {
			public void messageHandled(boolean success) {
				heard.add(success);
			}
		});
		return m;
	}

	private static ResponseMessage answer(int frameId) {
		// Only the frame id varies between answers; the other header bytes and the empty payload
		// are the same in every answer.
		return new ResponseMessage((byte) frameId, (byte) 1, (byte) 1, (byte) 0, new byte[0]);
	}

	@Test
	public void sendTheNextMessageOnlyWhenThePendingOneIsAcknowledged() {
		CommandMessage second = message(2);
		handler.enqueCommandMessage(message(1));
		handler.enqueCommandMessage(second);
		Assert.AssertEqual(1, sent.size(), "the second message must wait");

		// Frame id 7 matches no pending message, so neither the sender nor the listener may react.
		handler.addResponsMessage(answer(7));
		Assert.AssertEqual(1, sent.size(), "an answer with another frame id is ignored");
		Assert.AssertEqual(0, heard.size(), "an answer with another frame id is ignored");

		handler.addResponsMessage(answer(1));
		org.junit.Assert.assertEquals(Arrays.asList(true), heard);
		Assert.AssertEqual(2, sent.size(), "the acknowledgement sends the second message");
		// The second recorded send must equal the escaped form of the second message's packet, so
		// the handler escapes a packet before handing it to the sender.
		org.junit.Assert.assertArrayEquals(new EscapedPacketCreator(second.getPacket()).createEscapedpacket(),
				sent.get(1));
	}

	@Test
	public void retransmitTwiceFiveSecondsApartThenReportFailure() throws InterruptedException {
		handler.enqueCommandMessage(message(1));
		// The 20 second cap makes a handler that never times out fail the assertions below instead
		// of hanging the test.
		long deadline = System.currentTimeMillis() + 20000;
		while (!handler.isTimeout() && System.currentTimeMillis() < deadline)
			Thread.sleep(100);

		Assert.AssertEqual(true, handler.isTimeout());
		org.junit.Assert.assertEquals(Arrays.asList(false), heard);
		Assert.AssertEqual(3, sent.size(), "one send and two retransmits");
		for (int i = 1; i < 3; i++) {
			// The window of 5000 to 5500 ms rejects an early retransmit and allows 500 ms for
			// scheduling delay. Each resend must repeat the first send's bytes exactly.
			Assert.AssertInRange(5000, 5500, (int) (sentAt.get(i) - sentAt.get(i - 1)), "gap before send " + i);
			org.junit.Assert.assertArrayEquals(sent.get(0), sent.get(i));
		}
	}
}
