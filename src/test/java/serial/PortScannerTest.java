/*
 * Tests PortScanner and Serial against a PrinterModule child process reached through a link path.
 * It checks that a scan finds the module and finds nothing once it is closed. It also checks that
 * a Serial can be reopened and still exchange a frame, and that Serial's reader thread ends after
 * the module disappears.
 */
package serial;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import messages.CommandMessage;
import messages.EscapedPacketCreator;
import test.util.PrinterModule;

public class PortScannerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void findTheModuleAndNothingOnceItIsGone() throws Exception {
		int n = 9;
		// The search starts at ttyUSB9 and takes the first free number, so the link does not
		// overwrite an existing device. The scan must return the name without the /dev/ prefix.
		while (new File("/dev/ttyUSB" + n).exists())
			n++;
		try (PrinterModule module = new PrinterModule("/dev/ttyUSB" + n, folder.newFile())) {
			test.util.Assert.AssertEqual("ttyUSB" + n, new PortScanner().scanPortsBlocking(57600));
		}
		// Closing the module removes the link, so a second scan must return null.
		org.junit.Assert.assertNull(new PortScanner().scanPortsBlocking(57600));
	}

	@Test
	public void exchangeFramesAfterReopening() throws Exception {
		String link = new File(folder.getRoot(), "module").getPath();
		try (PrinterModule module = new PrinterModule(link, folder.newFile())) {
			Serial serial = new Serial();
			serial.open(link, 57600);
			// Opening, closing and reopening checks that one Serial instance can be reused.
			serial.close();
			serial.open(link, 57600);
			serial.sendBytes(new EscapedPacketCreator(new CommandMessage(1,
					CommandMessage.CommandTypes.GET_SYSTEM_EPOC_TIME, "").getPacket()).createEscapedpacket());
			org.junit.Assert.assertNotNull(serial.pollReadQueue(2000));
			serial.close();
		}
	}

	@Test
	public void endTheReaderOnceTheModuleIsGone() throws Exception {
		String link = new File(folder.getRoot(), "module").getPath();
		Serial serial = new Serial();
		try (PrinterModule module = new PrinterModule(link, folder.newFile())) {
			// Leaving the try block ends the module process and deletes the link right after the
			// port is opened.
			serial.open(link, 57600);
		}
		// After a byte is sent to the vanished port, Serial is expected to report that it is
		// disconnected.
		serial.sendBytes(new byte[] { 0 });
		// Polls at most 200 times at 10 ms each, about two seconds.
		for (int n = 0; (serial.isConnected() || readerRunning()) && n < 200; n++)
			Thread.sleep(10);
		org.junit.Assert.assertFalse(serial.isConnected());
		org.junit.Assert.assertFalse(readerRunning());
		serial.close();
	}

	/**
	 * The reader counts as running while any live thread has a stack frame in the nested class
	 * serial.Serial$Reader.
	 */
	private static boolean readerRunning() {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
			for (StackTraceElement element : stack)
				if (element.getClassName().equals("serial.Serial$Reader"))
					return true;
		return false;
	}
}
