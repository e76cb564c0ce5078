/*
 * Sends a hex image to the device as an enter-bootloader command, then the image in chunks of at
 * most 128 bytes, then a leave command. All of them are enqueued at once, and the
 * TransmissionHandler sends them one at a time.
 */
package peltador;

import communication.CommunicationHandler;

import messages.CommandMessage;

public class Bootloader
{

    private static final int MAX_PACKET_SIZE = 128;
    private CommunicationHandler communicationHandler;
    private String hexString;
    private BootLoaderMessageFactory messageFactory;

    public Bootloader(CommunicationHandler communicationHandler, String hexString)
    {
        if(hexString.length()%2 != 0) throw new IllegalArgumentException("incorrect hexstring");
        this.communicationHandler = communicationHandler;
        this.hexString = hexString;
        this.messageFactory = new BootLoaderMessageFactory();
    }

    public void peltaDor()
    {

        CommandMessage cm = messageFactory.createEnterBootloaderMessage();
        communicationHandler.sendCommandMessage(cm);

        String nextPacket;
        while(hexString.length()>0)
        {
            // Chunks are 256 hex characters. A 600-character string gives 256, 256 and 88, and the
            // constructor's even-length check keeps every chunk even.
            if(hexString.length() >= MAX_PACKET_SIZE*2)
            {
                nextPacket = hexString.substring(0, MAX_PACKET_SIZE*2);
                hexString = hexString.substring(MAX_PACKET_SIZE*2);
            }
            else
            {
                nextPacket = hexString;
                hexString = "";
            }

            cm = messageFactory.createDownloadDataMessage(nextPacket);
            communicationHandler.sendCommandMessage(cm);

        }

        cm = messageFactory.createLeaveBootloaderMessage();
        communicationHandler.sendCommandMessage(cm);

        // Keeps this thread alive; the run ends through System.exit in the message listeners.
        while(true)
        {
            try
            {
                Thread.sleep(1000);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
    }
}
