/*
 * Base checked exception for the application's errors, holding a numeric error code, a message and
 * an optional wrapped cause. The message is kept in its own field and not passed to Exception, so
 * getMessage() does not return it; read it through getsMsg() or toString().
 */
package kz.belderio.exceptions;

public class AbstractException extends Exception {

	private static final long serialVersionUID = -3540280291673499998L;
	
	protected int errorCode;
	protected String sMsg;
	/**
	 * Set only by the three-argument constructor; otherwise it stays null.
	 */
	protected Throwable originalException;
	
	public AbstractException(int errorCode, String sMsg){
		this.errorCode = errorCode;
		this.sMsg = sMsg;
	}

	public AbstractException(int errorCode, String sMsg, Throwable originalException){
		this.errorCode = errorCode;
		this.sMsg = sMsg;
		this.originalException = originalException;
	}
	
	public String getsMsg() {
		return sMsg;
	}

	public Throwable getOriginalException() {
		return originalException;
	}

	public int getErrorCode() {
		return errorCode;
	}
	
	@Override
	public String toString(){
		// Example: code 1002 with message 'x' not found gives "errorCode=1002, sMsg='x' not
		// found", plus the cause when one is set.
		StringBuilder sb = new StringBuilder();
		sb.append("errorCode=" + errorCode + ", sMsg=" + sMsg);
		if (originalException != null)
			sb.append(", originalException=" + originalException);
		return sb.toString();
	}

}
