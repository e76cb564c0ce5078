/*
 * Creates the three kinds of bootloader command and attaches listeners that drive the rest of the
 * run. Each message takes the current sequenseNumber as its frame id, and the number then
 * advances, wrapping from 255 to 0. A failure ends the process with -1 (enter), -3 (data) or -2
 * (leave). A successful leave ends it with 0, and successful data messages print progress in steps
 * of at least 10 points.
 */
package peltador;

import messages.CommandMessage;
import messages.MessageListener;

public class BootLoaderMessageFactory
{
    int sequenseNumber = 0;
    private int numberOfDataMessages;
    private int dataMessageCounter;
    /**
     * Starting at -10 lets the first acknowledged data message print its percentage, whatever that
     * is.
     */
    private int lastPercentage = -10;

    public CommandMessage createEnterBootloaderMessage()
    {

        CommandMessage commandMessage = new CommandMessage(sequenseNumber, CommandMessage.CommandTypes.ENTER_BOOTLOADER, "");
        commandMessage.setListener(new MessageListener()
        {
            public void messageHandled(boolean transmissionWasSuccessful)
            {
                if(transmissionWasSuccessful)
                {
                    System.out.println("Peltador mode entered");
                }
                else
                {
                    System.err.println("Failed to enter peltador mode. Enter peltador command wasn't acknowledged");
                    System.exit(-1);
                }

            }
        });
        updateSequenseNumber();
        return commandMessage;
    }

    public CommandMessage createLeaveBootloaderMessage()
    {
        CommandMessage commandMessage = new CommandMessage(sequenseNumber, CommandMessage.CommandTypes.LEAVE_BOOTLOADER, "");
        updateSequenseNumber();
        commandMessage.setListener(new MessageListener()
        {
            public void messageHandled(boolean transmissionWasSuccessful)
            {
                if(transmissionWasSuccessful)
                {
                    System.out.println("Peltador completed, application started");
                    System.exit(0);
                }
                else
                {
                    System.err.println("Failed to start application. Leave peltador command wasn't acknowledged");
                    System.exit(-2);
                }

            }
        });

        return commandMessage;
    }

    private void updateSequenseNumber()
    {
        sequenseNumber++;
        if(sequenseNumber > 255)
        {
            sequenseNumber = 0;
        }
    }

    public CommandMessage createDownloadDataMessage(String nextPacket)
    {
        // Counted when each message is created, so a percentage is relative to how many data
        // messages exist when the acknowledgement arrives.
        numberOfDataMessages++;
        CommandMessage commandMessage = new CommandMessage(sequenseNumber, CommandMessage.CommandTypes.PROG_FLASH_MEMORY, nextPacket);
        updateSequenseNumber();
        commandMessage.setListener(new MessageListener()
        {
            public void messageHandled(boolean transmissionWasSuccessful)
            {
                if(transmissionWasSuccessful)
                {
                    dataMessageCounter++;
                    // Integer percent, printed once it is at least 10 above the last printed
                    // value; with 25 messages, acknowledgements 1 and 4 print 4% and 16%.
                    int percentage = dataMessageCounter*100/numberOfDataMessages;
                    if(percentage >= lastPercentage+10)
                    {
                        System.out.println(percentage+"%");
                        lastPercentage = percentage;
                    }
                }
                else
                {
                    System.err.println("Peltador failed. PROG_FLASH_MEMORY message wasn't acknowledged");
                    System.exit(-3);
                }
            }
        });

        return commandMessage;
    }
};
