/*
 * Runs peltador.Main as a child JVM in a temporary folder and checks its exit codes and printed
 * output. In the flashing test it is paired with a PrinterModule child process that writes the
 * bytes it receives into a file. writeHex produces the Intel HEX input that Main loads by default
 * from its working directory. output holds the last run's merged stdout and stderr and is used as
 * the assertion message.
 */
package peltador;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.fazecast.jSerialComm.SerialPort;

import test.util.Assert;
import test.util.PrinterModule;

public class MainTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private String output;

	/**
	 * Runs peltador.Main in a child JVM in the given folder and returns its exit code.
	 */
	private int runMain(File dir, String... args) throws Exception
	{
		// The class path is taken from where Main and jSerialComm's SerialPort were loaded, so the
		// child JVM sees the compiled classes and the serial library.
		String classPath = new File(Main.class.getProtectionDomain().getCodeSource().getLocation().toURI()) + File.pathSeparator
				+ new File(SerialPort.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		List<String> command = new ArrayList<String>(Arrays.asList(
				new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", classPath, "peltador.Main"));
		command.addAll(Arrays.asList(args));
		// The working directory is set to dir so Main finds printer_module.hex there. Merging
		// stderr into stdout lets error text show up in output.
		Process process = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = process.getInputStream();
		byte[] buffer = new byte[4096];
		// The stream is drained to its end before waitFor, so the child cannot block on a full
		// output pipe.
		for (int n; (n = in.read(buffer)) > 0;)
			out.write(buffer, 0, n);
		if (!process.waitFor(60, TimeUnit.SECONDS))
			process.destroyForcibly();
		output = out.toString();
		return process.exitValue();
	}

	/**
	 * Writes data as Intel HEX, 16 bytes a data record, behind an address record.
	 */
	private static void writeHex(File file, byte[] data) throws IOException
	{
		StringBuilder hex = new StringBuilder(":020000040000FA\n");
		for (int offset = 0; offset < data.length; offset += 16)
		{
			// Four header bytes (length, address high, address low, type 0) are placed ahead of
			// the data. For 300 bytes this yields 19 records, the last one at offset 288 (0x0120)
			// holding 12 bytes.
			byte[] record = new byte[Math.min(16, data.length - offset) + 4];
			record[0] = (byte) (record.length - 4);
			record[1] = (byte) (offset >> 8);
			record[2] = (byte) offset;
			System.arraycopy(data, offset, record, 4, record.length - 4);
			int sum = 0;
			hex.append(':');
			for (byte b : record)
			{
				hex.append(String.format("%02X", b));
				sum += b;
			}
			// The checksum is the two's complement of the byte sum. For 02 00 10 00 11 12 the sum
			// is 0x35, so the checksum is -0x35 & 0xFF = 0xCB.
			hex.append(String.format("%02X\n", -sum & 0xFF));
		}
		Files.write(file.toPath(), hex.append(":00000001FF\n").toString().getBytes());
	}

	@Test
	public void flashTheDefaultHexFileThroughTheNamedPort() throws Exception
	{
		byte[] data = new byte[300];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) (i * 7 + 0x12); // holds 0x12 and 0x7d
		File dir = folder.newFolder();
		writeHex(new File(dir, "printer_module.hex"), data);
		File flash = folder.newFile();
		// The link lives in the temporary folder and is passed to Main with -p.
		String link = new File(folder.getRoot(), "module").getPath();

		try (PrinterModule module = new PrinterModule(link, flash))
		{
			// Main runs inside the try block so the module process is still alive while Main
			// flashes.
			Assert.AssertEqual(0, runMain(dir, "-p", link), output);
		}
		org.junit.Assert.assertTrue(output, output.contains("Peltador completed, application started"));
		// The module writes the flash data it received into the flash file, so that file must
		// equal the source bytes.
		org.junit.Assert.assertArrayEquals(data, Files.readAllBytes(flash.toPath()));
	}

	@Test
	public void exitWithHelpOrTheCodeOfWhatFailed() throws Exception
	{
		File dir = folder.newFolder();
		Assert.AssertEqual(0, runMain(dir, "-help"), output);
		org.junit.Assert.assertTrue(output, output.contains("Parameters:"));
		Assert.AssertEqual(0, runMain(dir, "--help"), output);
		org.junit.Assert.assertTrue(output, output.contains("Parameters:"));

		Files.write(new File(dir, "printer_module.hex").toPath(), "not a hex file\n".getBytes());
		// A file that is not a record makes Main exit with 252.
		Assert.AssertEqual(252, runMain(dir), output);
		org.junit.Assert.assertTrue(output, output.contains("Failed to load hex file"));

		// A valid hex file is written so the run gets past loading and fails on the missing port
		// instead, with exit code 251.
		writeHex(new File(dir, "printer_module.hex"), new byte[] { 1, 2, 3 });
		Assert.AssertEqual(251, runMain(dir, "-p", new File(dir, "no_such_port").getPath()), output);
	}
}
