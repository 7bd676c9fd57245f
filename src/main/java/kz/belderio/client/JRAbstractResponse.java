/*
 * Base for XML responses: one constructor marks success with code 0, the other logs a Throwable
 * and takes code and message from it, and toString marshals the concrete subclass as an XML
 * fragment. Both constructors copy the request ID from the thread name.
 */
package kz.belderio.client;

import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;

import kz.belderio.exceptions.AbstractException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class JRAbstractResponse {

	private static Log log = LogFactory.getLog(JRAbstractResponse.class);
	
	private static final String LOG = "[JR ABSTRACT] ";

	public String requestID;
	public Integer operationCode;
	public String message;

	public JRAbstractResponse() {
		operationCode = 0;
		requestID = Thread.currentThread().getName();
	}

	public JRAbstractResponse(Throwable e) {
		log.error(LOG + e, e);

		requestID = Thread.currentThread().getName();
		operationCode = 1;
		// AbstractException supplies its own code and message; any other Throwable keeps code 1
		// and its getMessage text, which may be null.
		if (e instanceof AbstractException) {
			AbstractException e1 = (AbstractException) e;
			operationCode = e1.getErrorCode();
			message = e1.getsMsg();
		} else
			message = e.getMessage();
	}

	@Override
	public String toString() {
		try {
			JAXBContext context = JAXBContext.newInstance(this.getClass());
			Marshaller marshaller = context.createMarshaller();
			// A fragment leaves out the XML declaration.
			marshaller.setProperty(Marshaller.JAXB_FRAGMENT, true);
			StringWriter sw = new StringWriter();
			marshaller.marshal(this, sw);
			return sw.toString();
		} catch (Throwable e) {
			throw new Error("Can not marshall", e);
		}
	}
}
