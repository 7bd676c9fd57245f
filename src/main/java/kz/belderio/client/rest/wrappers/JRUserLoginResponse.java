/*
 * Login response with the same SID and UID pair as the user-create response; error responses use
 * the Throwable constructor.
 */
package kz.belderio.client.rest.wrappers;

import javax.xml.bind.annotation.XmlRootElement;

import kz.belderio.client.JRAbstractResponse;

/**
 * Login
 */
@XmlRootElement(name = "response")
public class JRUserLoginResponse extends JRAbstractResponse {

	public String SID;
	public int UID;

	public JRUserLoginResponse() {
		super();
	}

	public JRUserLoginResponse(Throwable e) {
		super(e);
	}
}
