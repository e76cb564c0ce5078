package peltador;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

/**
 * Reads an Intel HEX file and hands out the data of its data records as hex text, two characters
 * a byte, in file order.
 */
public class HexFileReader
{
    private static final int DATA_RECORD = 0;
    private static final int END_OF_FILE_RECORD = 1;
    private BufferedReader reader;

    public HexFileReader(String path) throws FileNotFoundException
    {
        reader = new BufferedReader(new FileReader(path));
    }

    /**
     * Stops at the end-of-file record; address records carry nothing to flash and are skipped.
     * Throws on a line that is not a record or on a wrong checksum.
     */
    public String getHexString() throws IOException
    {
        StringBuilder hex = new StringBuilder();
        try (BufferedReader r = reader)
        {
            String line;
            while((line = r.readLine()) != null)
            {
                byte[] record = parseRecord(line);
                int type = record[3];
                if(type == END_OF_FILE_RECORD)
                {
                    break;
                }
                if(type == DATA_RECORD)
                {
                    hex.append(line, 9, line.length() - 2);
                }
            }
        }
        return hex.toString().toUpperCase();
    }

    /**
     * Returns the record's bytes: length, address (2), type, data and checksum.
     */
    private byte[] parseRecord(String line) throws IOException
    {
        if(!line.matches(":([0-9A-Fa-f]{2})+") || line.length() < 11)
        {
            throw new IOException("Not an Intel HEX record: " + line);
        }
        byte[] record = new byte[(line.length() - 1) / 2];
        int sum = 0;
        for(int i = 0; i < record.length; i++)
        {
            record[i] = (byte) Integer.parseInt(line.substring(1 + i * 2, 3 + i * 2), 16);
            sum += record[i];
        }
        if((record[0] & 0xFF) != record.length - 5)
        {
            throw new IOException("Record length does not match: " + line);
        }
        if((sum & 0xFF) != 0)
        {
            throw new IOException("Checksum does not match: " + line);
        }
        return record;
    }
}
