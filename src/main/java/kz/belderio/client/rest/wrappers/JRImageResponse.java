/*
 * Response returning one image name in image; the Throwable constructor hands its error to
 * JRAbstractResponse instead.
 */
package kz.belderio.client.rest.wrappers;

import javax.xml.bind.annotation.XmlRootElement;

import kz.belderio.client.JRAbstractResponse;

/**
 * Uploaded image
 */
@XmlRootElement(name = "response")
public class JRImageResponse extends JRAbstractResponse {

	public String image;

	public JRImageResponse() {
		super();
	}

	public JRImageResponse(Throwable e) {
		super(e);
	}
}
