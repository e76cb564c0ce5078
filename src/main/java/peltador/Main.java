/*
 * Command-line entry point. It reads -f (the hex file, default ./printer_module.hex) and -p (the
 * port, scanned for when absent), loads the hex string, opens the CommunicationHandler and starts
 * the bootloader run, which does not return. A failure to load the file exits with -4, and a
 * failure to open the port exits with -5.
 */
package peltador;

import communication.CommunicationHandler;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Main
{

    public static void main(String[] args) throws FileNotFoundException
    {
        String hexPath = null;
        String portName = null;
        try
        {
            hexPath = checkArgs("-f", args);
            portName = checkArgs("-p", args);
            // A trailing -help has no value after it, so checkArgs throws and the catch below
            // still prints help.
            if(checkArgs("-help", args)!=null || checkArgs("--help", args)!=null)
            {
                printHelp();
                System.exit(0);
            }
        }
        catch (IllegalArgumentException e)
        {
            // A -f or -p given as the last argument has no value and also ends up here, exiting
            // with 0.
            printHelp();
            System.exit(0);
        }

        if(hexPath == null)
        {
            // Resolved relative to the working directory.
            hexPath = "printer_module.hex";
            System.out.println("No hex-file specified. Using default path ./printer_module.hex");
        }
        else
        {
            System.out.println("Hex-file path specified: "+hexPath);
        }

        HexFileReader hexFileReader = new HexFileReader(hexPath);
        String hex=null;
        try
        {
            hex = hexFileReader.getHexString();
            System.out.println("Hex-file was successfully read");
        }
        catch (Exception e)
        {
            System.err.println("Failed to load hex file");
            // Exit codes -4 and -5 are distinct from the -1 to -3 used by the peltador listeners.
            System.exit(-4);
        }

        if(portName != null)
        {
            System.out.println("Using specified port:"+ portName);
        }
        else
        {
            System.out.println("Scanning ports...");
        }

        CommunicationHandler communicationHandler=null;
        try
        {
            communicationHandler = new CommunicationHandler(portName);
        }
        catch (IOException e)
        {
            System.err.println("Failed to open port, exception: " + e);
            System.exit(-5);
        }
        // Reached only with a non-null handler and hex string, because both failure paths exit.
        Bootloader b = new Bootloader(communicationHandler, hex);
        b.peltaDor();
    }

    private static void printHelp()
    {
        System.out.println("Parameters:");
        System.out.println("-f: Specifies the hex-file path. Default path (./printer_module.hex) will be used if no path is specified");
        System.out.println("-p: Specifies the COM-port. All available ports will be scanned if port is not specified ");
    }

    /**
     * Returns the argument right after the first occurrence of tag, or null if tag is absent;
     * throws IllegalArgumentException when tag is the last argument.
     */
    private static String checkArgs(String tag, String[] args)
    {
        for (int i = 0; i < args.length; i++)
        {
            if(args[i].equals(tag))
            {
                if(args.length > i+1)
                {
                    return args[i+1];
                }
                else
                {
                    throw new IllegalArgumentException();
                }
            }
        }
        return null;
    }

}
