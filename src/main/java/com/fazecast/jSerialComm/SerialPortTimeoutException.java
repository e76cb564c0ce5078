package com.fazecast.jSerialComm;

import java.io.IOException;

/**
 * An IOException subtype, so code that catches IOException also catches this timeout.
 */
public final class SerialPortTimeoutException extends IOException
{
	private static final long serialVersionUID = 3209035213903386044L;
	public SerialPortTimeoutException() { super(); }
	public SerialPortTimeoutException(String message) { super(message); }
	public SerialPortTimeoutException(String message, Throwable cause) { super(message, cause); }
	public SerialPortTimeoutException(Throwable cause) { super(cause); }
}
