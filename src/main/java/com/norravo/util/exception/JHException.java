/*
 * Checked exception that adds nothing to Exception, and its four constructors pass message and
 * cause straight through.
 */
package com.norravo.util.exception;

public class JHException extends Exception {
	public JHException()
	{
	}

	public JHException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public JHException(String detailMessage) {
		super(detailMessage);
	}

	public JHException(Throwable throwable) {
		super(throwable);
	}
}
