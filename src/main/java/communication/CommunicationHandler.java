/*
 * Connects to the device over a serial port at 57600 baud and links the port to the message layer.
 * Outgoing commands go to a TransmissionHandler, which calls back sendByteData to write escaped
 * frames. A background thread started by the constructor feeds incoming bytes to the parser one at
 * a time and passes each completed response to that same TransmissionHandler for acknowledgement
 * matching. isConnected combines the connected flag, the port state and the handler's timeout
 * flag.
 */
package communication;

import java.io.IOException;

import messages.CommandMessage;
import messages.IncommingDataParser;
import messages.ResponseMessage;

import serial.PortScanner;
import serial.Serial;

public class CommunicationHandler implements SendMessagemethodOwner, Runnable
{
    private TransmissionHandler transmissionHandler;
    private IncommingDataParser incommingDataParser;
    private Serial serial = new Serial();
    private boolean connected;

    private static int counter;


    public CommunicationHandler(String portName) throws IOException
    {
        incommingDataParser = new IncommingDataParser();
        PortScanner portScanner = new PortScanner();

        // A null port name means scan: scanPortsBlocking returns the detected port or null, and
        // null aborts construction with an IOException.
        if(portName == null)
        {
            portName = portScanner.scanPortsBlocking(57600);
            if(portName == null)
            {
                throw new IOException("Device was not detected");
            }
            else
            {
                System.out.println("Device detected");
            }
        }

        if(!serial.open(portName, 57600))
        {
            throw new IOException("Failed to open port: " + portName);
        }

        // The handler must exist before the reader thread starts, because run hands responses to
        // it.
        transmissionHandler = new TransmissionHandler(this);
        new Thread(this).start();
        connected = true;
    }

    @Override
    public void sendByteData(byte[] bytes)
    {
        serial.sendBytes(bytes);
    }


    public boolean isConnected()
    {
        // Once the TransmissionHandler reports a timeout this stays false, because its
        // connectionLost flag is never reset.
        if(connected && serial.isConnected() && !transmissionHandler.isTimeout()) return true;
        return false;
    }

    public void sendCommandMessage(CommandMessage commandMessage)
    {
        transmissionHandler.enqueCommandMessage(commandMessage);
    }

    @Override
    public void run()
    {
        while(true)
        {
            byte[] data = serial.pollReadQueue(1000);
            if(data != null)
            {
                for (Byte b : data)
                {

                    try
                    {
                        // Responses are dropped while connected is still false. A parser
                        // IllegalArgumentException only skips that byte, and the loop keeps
                        // reading.
                        if(incommingDataParser.putByte(b) && connected)
                        {
                            ResponseMessage responseMessage = incommingDataParser.getResponseMessage();
                            transmissionHandler.addResponsMessage(responseMessage);
                        }
                    }
                    catch(IllegalArgumentException e)
                    {
                        System.out.println("info:"+e.getMessage());
                    }
                }
            }
        }
    }

}
