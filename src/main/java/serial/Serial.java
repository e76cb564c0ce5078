/*
 * Wraps one jSerialComm port with two background threads so callers never touch the port streams
 * directly. open starts a Reader that copies every chunk read into readQueue and a Writer that
 * sends whatever sendBytes puts on writeQueue. Callers drain replies with pollReadQueue. Both
 * threads share the volatile quit flag, which close sets before waiting for both to finish. Either
 * thread clears isConnected when its stream fails.
 */
package serial;

import com.fazecast.jSerialComm.SerialPort;
import com.fazecast.jSerialComm.SerialPortTimeoutException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class Serial {

	private Reader reader;
	private Writer writer;
	/**
	 * Unbounded, so sendBytes and the reader's put never block.
	 */
	private BlockingQueue<byte[]> writeQueue = new LinkedBlockingQueue<byte[]>(); 
	private BlockingQueue<byte[]> readQueue = new LinkedBlockingQueue<byte[]>(); 
	private InputStream in;
	private OutputStream out;
	/**
	 * Checked at the top of each thread loop; false from open until close.
	 */
	private volatile boolean quit;
	private volatile boolean isConnected;
	private SerialPort commPort;
    private String portName;
    private int baud;
	
	public InputStream getIn() {
		return in;
	}
	
	public OutputStream getOut() {
		return out;
	}
	
	/**
	 * Does nothing unless opened and not yet closed; a port whose write failed is closed too.
	 * Streams and port are closed first so the reader's read fails and it ends. The wait can last
	 * up to a second while the writer finishes its poll.
	 */
	public void close() {
		if (reader != null && !quit) {
			try {
				this.out.close();
				this.in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			this.commPort.closePort();
			isConnected=false;
			quit = true;
			while (!reader.readThreadDone() || !writer.writeThreadDone()) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {}
			}
		}
	}

	public boolean open(String portName, int baud) {
		this.portName = portName;
		this.baud=baud;
		// If the port does not open, reader stays null, so a later close is a no-op.
		commPort = SerialPort.getCommPort(portName);
		commPort.openPort();
		if(commPort.isOpen()) {
			commPort.setBaudRate(baud);
			this.in = commPort.getInputStream();
			this.out = commPort.getOutputStream();
			quit = false;
			reader = new Reader(commPort.getInputStream(), readQueue);
			writer = new Writer(commPort.getOutputStream(), writeQueue);
			new Thread(reader).start();
			new Thread(writer).start();
			isConnected = true;
		} else {
			return false;
		}
	    return true;
	}
	
	public List<String> getPorts() {
		ArrayList<String> ports = new ArrayList<String>();
		for (SerialPort serialPort : SerialPort.getCommPorts()) {
			ports.add(serialPort.getSystemPortName());
		}
		return ports;
	}
	
	private class Reader implements Runnable {
		private DataInputStream reader;
		private BlockingQueue<byte[]> queue;
		private volatile boolean readThreadDone;

		public Reader(InputStream is, BlockingQueue<byte[]> q) {
			this.reader = new DataInputStream(is);
			queue = q;
		}

		public void run() {
			byte[] inbuffer = new byte[1000];
			int nBytes;
			while ((quit == false)) {
				try {
					// A read timeout only sends the loop back to check quit; any other exception
					// ends the thread.
					nBytes = reader.read(inbuffer);
					try {
						if (nBytes>0) {
							// Copies just nBytes into a fresh array, so queued chunks are not
							// overwritten when the next read reuses this 1000-byte buffer.
							byte[] b = new byte[nBytes];
							System.arraycopy(inbuffer, 0, b, 0, nBytes);
							readQueue.put(b);
						}
						} catch (Exception e) {
						e.printStackTrace();
					}
				} catch (SerialPortTimeoutException e) {
					
				} catch (Exception e) {
					// The port failed or was closed, so no later read can succeed.
					isConnected=false;
					break;
				}
			}
			readThreadDone=true;
		}
		
		public boolean readThreadDone() {
			return readThreadDone;
		}
	}
	
	private class Writer implements Runnable {
		private DataOutputStream writer;
		private BlockingQueue<byte[]> queue;
		private volatile boolean writeThreadDone;

		public Writer(OutputStream os, BlockingQueue<byte[]> q) {
			this.writer = new DataOutputStream(os);
			queue = q;
		}

		public void run() {
			while (quit == false) {
				try {
					// The timeout keeps the loop checking quit even when nothing is queued.
					byte[] msg = queue.poll(1, TimeUnit.SECONDS);
					if (msg != null) {
						this.writer.write(msg);
						this.writer.flush();
					}
				} catch (InterruptedException e) {
				} catch (IOException e) {
					System.err.println("USB connection failed");
					isConnected=false;
					break;
				}
			}
			writeThreadDone=true;
		}
		
		public boolean writeThreadDone() {
			return writeThreadDone;
		}
	}
	
	public synchronized void sendBytes(byte[] bytes) {
		// Only queues the bytes; the Writer thread sends them later, so returning does not mean
		// they went out.
		writeQueue.add(bytes);
	}

	public byte[] pollReadQueue(long timeoutms) {
		try {
			// Returns one raw read chunk, which may hold part of a packet or several, or null on
			// timeout or interrupt.
			return readQueue.poll(timeoutms, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			return null;
		}
	}

	/**
	 * True after a successful open; cleared by close or by either thread when its stream fails.
	 */
	public boolean isConnected() {
		return isConnected;
	}
	
    public String getPortName() {
        return portName;
    }
	
    public int getBaud() {
        return baud;
    }

}
