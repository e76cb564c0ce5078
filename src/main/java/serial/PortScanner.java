/*
 * Finds the serial port a device is on by sending each listed port one escaped
 * GET_SYSTEM_EPOC_TIME command and waiting briefly for a reply. scanPortsBlocking opens a Serial
 * for each port, queues the packet, and adds each polled chunk to one list. After each chunk it
 * passes the growing list to checkReceivedData, which tests the first bytes of the reply.
 */
package serial;

import java.util.ArrayList;
import java.util.List;

import messages.CommandMessage;
import messages.EscapedPacketCreator;
import messages.MessageDefines;

public class PortScanner {

	private Serial serial;
	
	// Returns the first port that answers GET_SYSTEM_EPOC_TIME, or null if none does
	public String scanPortsBlocking(int baudRate) {
		List<String> portList;
		List<Byte> receivedByteList = new ArrayList<Byte>();
		boolean portMatchFound=false;

		// Built once; its packet is escaped and sent unchanged to every port.
		CommandMessage cm = new CommandMessage(1, CommandMessage.CommandTypes.GET_SYSTEM_EPOC_TIME, "");
		
		serial = new Serial();
		portList = serial.getPorts();
		System.out.println(portList.size()+ " port(s) found");
		for (String port : portList) {
			receivedByteList.clear();
			// Five passes of the loop below, each polling for up to 10 ms, with a 100 ms pause
			// after any pass that got data. A silent port gets about 50 ms and one that keeps
			// answering about 550 ms.
			int Timeout=5;
			System.out.println("Opening port "+port);
			// A fresh Serial per port.
			serial = new Serial();
			serial.open(port, baudRate);
			serial.sendBytes(new EscapedPacketCreator(cm.getPacket()).createEscapedpacket());
			while (!portMatchFound && (Timeout-- >0)) {
				byte[] data = serial.pollReadQueue(10);
				if (data!=null) {
					for (Byte b : data) receivedByteList.add(b);
					// The whole list is checked again after each chunk, since a reply can arrive
					// split across several reads.
					portMatchFound=checkReceivedData(receivedByteList);
					try { Thread.sleep(100); } catch (InterruptedException e) { }
				}
			}
			serial.close();
			if (portMatchFound) return port;
		}
		return null;
	}
	
	/**
	 * Looks for the first start byte and requires at least 12 bytes from there on, then
	 * checks the six header bytes after it.
	 */
	private boolean checkReceivedData(List<Byte> receivedByteList) {
		int startBytePos=-1;

		System.out.println("Received Byte List size: "+receivedByteList.size());
		System.out.println("Received Byte List: "+receivedByteList);
		
		// Check for START byte
		for (int i=0; i<receivedByteList.size(); i++) {
			if (MessageDefines.START_BYTE.equals(receivedByteList.get(i))) {
				startBytePos=i;
				break;
			}
		}
		
		// With no start byte, startBytePos is -1 and the test fails before any indexing. Example:
		// a start byte at index 3 of a 14-byte list leaves 11 bytes, fewer than 12, so it returns
		// false.
		if ((startBytePos<0) | (receivedByteList.size()-startBytePos < 12)) {
			System.out.println("Not enough bytes received");
			return false;
		} else {
			// Check if received packet is a response to GET_SYSTEM_EPOC_TIME
			if (receivedByteList.get(startBytePos+1)!=0) {
				System.out.println("startBytePos+1 incorrect");
				return false;
			}
			if (receivedByteList.get(startBytePos+2)!=8) {
				System.out.println("startBytePos+2 incorrect");
				return false;
			}
			if (receivedByteList.get(startBytePos+3)!=1) {
				System.out.println("startBytePos+3 incorrect");
				return false;
			}
			if (receivedByteList.get(startBytePos+4)!=1) {
				System.out.println("startBytePos+4 incorrect");
				return false;
			}
			if (receivedByteList.get(startBytePos+5)!=1) {
				System.out.println("startBytePos+5 incorrect");
				return false;
			}
			if (receivedByteList.get(startBytePos+6)!=0) {
				System.out.println("startBytePos+6 incorrect");
				return false;
			}
			
			return true;
		}
		
	}

}
