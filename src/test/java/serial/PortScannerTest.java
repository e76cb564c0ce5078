package serial;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import test.util.PrinterModule;

public class PortScannerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void findTheModuleAndNothingOnceItIsGone() throws Exception {
		int n = 9;
		while (new File("/dev/ttyUSB" + n).exists())
			n++;
		try (PrinterModule module = new PrinterModule("/dev/ttyUSB" + n, folder.newFile())) {
			test.util.Assert.AssertEqual("ttyUSB" + n, new PortScanner().scanPortsBlocking(57600));
		}
		org.junit.Assert.assertNull(new PortScanner().scanPortsBlocking(57600));
	}
}
