package test.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Runs stubs/printer_module.py, the printer module's stand-in, as a child process linked at the
 * given path; close() ends it and removes the link.
 */
public class PrinterModule implements AutoCloseable {

	private final Process process;
	private final String link;

	public PrinterModule(String link, File flashFile) throws IOException {
		this.link = link;
		process = new ProcessBuilder("python3", new File("stubs/printer_module.py").getAbsolutePath(), link,
				flashFile.getPath()).redirectErrorStream(true).start();
		// The stand-in prints its device path once the link is in place.
		if (new BufferedReader(new InputStreamReader(process.getInputStream())).readLine() == null)
			throw new IOException("printer module stand-in did not start");
	}

	@Override
	public void close() throws IOException, InterruptedException {
		process.destroy();
		process.waitFor();
		Files.deleteIfExists(Paths.get(link));
	}
}
