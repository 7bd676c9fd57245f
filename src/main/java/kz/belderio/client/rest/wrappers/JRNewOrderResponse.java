/*
 * Response holding the int OID of a created order; the Throwable constructor passes the error up
 * to JRAbstractResponse.
 */
package kz.belderio.client.rest.wrappers;

import javax.xml.bind.annotation.XmlRootElement;

import kz.belderio.client.JRAbstractResponse;

/**
 * New order
 */
@XmlRootElement(name = "response")
public class JRNewOrderResponse extends JRAbstractResponse {

	public int OID;

	public JRNewOrderResponse() {
		super();
	}

	public JRNewOrderResponse(Throwable e) {
		super(e);
	}
}
