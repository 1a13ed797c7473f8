/*
 * Unchecked error that carries a cause; ProtocolAdapter wraps connection and I/O failures in it.
 */
package com.norvevo.exception;

public class ServiceException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ServiceException(String message, Throwable cause) {
		super(message, cause);
	}
}
