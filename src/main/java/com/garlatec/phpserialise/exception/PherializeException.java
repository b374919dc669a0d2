package com.garlatec.phpserialise.exception;

/**
 * Abstract, so only subclasses can be thrown; unchecked, so callers need not declare or catch it.
 */
public abstract class PherializeException extends RuntimeException {
	private static final long serialVersionUID = 1479169743443565173L;

	/**
	 * Main constructor.
	 */
	public PherializeException() {
		super();
	}

	/**
	 * @param message Error message
	 */
	public PherializeException(final String message) {
		super(message);
	}

	/**
	 * @param message Error message
	 * @param cause Root exception
	 */
	public PherializeException(final String message, final Throwable cause) {
		super(message, cause);
	}

	/**
	 * @param cause Root exception
	 */
	public PherializeException(final Throwable cause){
		super(cause);
	}

}
