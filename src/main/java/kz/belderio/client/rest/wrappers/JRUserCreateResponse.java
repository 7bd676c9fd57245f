/*
 * Response holding SID and UID after a user is created or updated; on the Throwable constructor
 * path these stay null and 0.
 */
package kz.belderio.client.rest.wrappers;

import javax.xml.bind.annotation.XmlRootElement;

import kz.belderio.client.JRAbstractResponse;

/**
 * New user (and user update)
 */
@XmlRootElement(name = "response")
public class JRUserCreateResponse extends JRAbstractResponse {

	public String SID;
	public int UID;

	public JRUserCreateResponse() {
		super();
	}

	public JRUserCreateResponse(Throwable e) {
		super(e);
	}
}
