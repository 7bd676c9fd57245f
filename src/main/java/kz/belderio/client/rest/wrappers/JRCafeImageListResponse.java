/*
 * List response carrying cafe image items. Each add() call appends a blank item to items and
 * returns it, so the caller fills CID and the inherited descriptor fields afterwards.
 */
package kz.belderio.client.rest.wrappers;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Images of cafes
 */
@XmlRootElement(name = "response")
public class JRCafeImageListResponse extends JRAbstractListResponse {

	public List<JMItem> items = new ArrayList<JMItem>();

	public JRCafeImageListResponse() {
		super();
	}

	public JRCafeImageListResponse(Throwable e) {
		super(e);
	}

	public JMItem add() {
		return add(items, new JMItem());
	}

	public static class JMItem extends JMDescriptorItem {
		public int CID;
	}
}
