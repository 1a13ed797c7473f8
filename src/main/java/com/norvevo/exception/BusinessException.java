/*
 * Unchecked, message-only error; ProtocolAdapter throws it when no enabled register exists or the
 * call type is not socket.
 */
package com.norvevo.exception;

public class BusinessException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public BusinessException(String message) {
		super(message);
	}
}
