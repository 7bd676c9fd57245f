/*
 * City list response. Each add() call appends a new item to items and returns it, so the caller
 * sets GMT, hasCafe and the inherited descriptor fields afterwards.
 */
package kz.belderio.client.rest.wrappers;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Cities
 */
@XmlRootElement(name = "response")
public class JRCityListResponse extends JRAbstractListResponse {

	public List<JMItem> items = new ArrayList<JMItem>();

	public JRCityListResponse() {
		super();
	}

	public JRCityListResponse(Throwable e) {
		super(e);
	}

	public JMItem add() {
		return add(items, new JMItem());
	}

	public static class JMItem extends JMDescriptorItem {
		public int GMT;
		public boolean hasCafe;
	}
}
