/*
 * Checks HexFileReader on temporary files, one record per line.
 */
package peltador;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import test.util.Assert;

public class HexFileReaderTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private HexFileReader reader(String... lines) throws IOException
	{
		File file = folder.newFile();
		Files.write(file.toPath(), Arrays.asList(lines));
		return new HexFileReader(file.getPath());
	}

	@Test
	public void joinDataRecordsInOrderAcrossAddressAndEndRecords() throws IOException
	{
		// Covers a type-04 address record, data 01 02 7D, a type-02 address record, data 11 12,
		// and the end record. The trailing data record AA follows the end record, so it must be
		// dropped, which gives 01027D1112.
		HexFileReader r = reader(":020000040000FA", ":0300000001027D7D", ":020000021000EC",
				":020010001112CB", ":00000001FF", ":01000000AA55");
		Assert.AssertEqual("01027D1112", r.getHexString());
	}

	@Test
	public void rejectBadChecksumAndNonRecordLines() throws IOException
	{
		// The first bad line differs from a valid record only in its checksum (7D became 7E); the
		// second line is not a record at all.
		for (String bad : new String[] { ":0300000001027D7E", "hello" })
		{
			try
			{
				reader(":020000040000FA", bad, ":00000001FF").getHexString();
				org.junit.Assert.fail("Should have thrown on " + bad);
			}
			catch (IOException e)
			{
			}
		}
	}
}
