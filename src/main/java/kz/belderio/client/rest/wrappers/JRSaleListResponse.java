/*
 * Sales list response; add() appends an empty item and returns it for filling. Items carry a
 * nullable Integer CID, three long dates and two screen flags besides the descriptor fields;
 * nothing here checks date_from against date_to.
 */
package kz.belderio.client.rest.wrappers;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Sales
 */
@XmlRootElement(name = "response")
public class JRSaleListResponse extends JRAbstractListResponse {

	public List<JMItem> items = new ArrayList<JMItem>();

	public JRSaleListResponse() {
		super();
	}

	public JRSaleListResponse(Throwable e) {
		super(e);
	}

	public JMItem add() {
		return add(items, new JMItem());
	}

	public static class JMItem extends JMDescriptorItem {
		public Integer CID;
		public long date_from;
		public long date_to;
		public long date_notification;
		public boolean main_screen;
		public boolean news_screen;
	}
}
