/*
 * An unchecked Error rather than an AbstractException, so it carries no error code and callers
 * need not declare it.
 */
package kz.belderio.exceptions;

public class ServiceConfigurationException extends java.lang.Error  {
	private static final long serialVersionUID = 5890759343572267390L;
	
	public ServiceConfigurationException(String sMsg, Throwable originalException){
		super(sMsg, originalException);
	}
	
	public ServiceConfigurationException(String sMsg){
		super(sMsg);
	}

}
