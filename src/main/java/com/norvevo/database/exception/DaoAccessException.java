/*
 * Unchecked wrapper that DaoImpl throws for SQL errors, unknown entity classes and entities
 * without an id field.
 */
package com.norvevo.database.exception;

/**
 * 数据库访问出错
 */
public class DaoAccessException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public DaoAccessException(String message, Throwable cause) {
		super(message, cause);
	}
}
