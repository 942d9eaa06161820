/*
 * A checked throwable holding its own optional message, which getMessage returns; the no-argument
 * constructor leaves it null.
 */
package br.com.quavedex.android.launcher.model;

/**
 * 
 * Class to store a Exception
 * 
 */
public class AppException extends Throwable {

	private String message;

	public AppException() {
		super();
		this.message = null;
	}

	public AppException(String message) {
		super();
		this.message = message;
	}

	@Override
	public String getMessage() {
		return this.message;
	}

}
