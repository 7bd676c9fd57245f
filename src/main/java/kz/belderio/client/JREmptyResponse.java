/*
 * Response carrying only the base fields, marshalled under the root element "response".
 */
package kz.belderio.client;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Empty Response
 */
@XmlRootElement(name = "response")
public class JREmptyResponse extends JRAbstractResponse {

	public JREmptyResponse() {
		super();
	}

	public JREmptyResponse(Throwable e) {
		super(e);
	}
}
