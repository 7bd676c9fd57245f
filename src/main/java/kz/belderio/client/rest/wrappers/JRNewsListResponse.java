/*
 * News list response; add() appends and returns a blank item. Item CID is a nullable Integer,
 * unlike the int CID of course items, and both screen flags default to false.
 */
package kz.belderio.client.rest.wrappers;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * News
 */
@XmlRootElement(name = "response")
public class JRNewsListResponse extends JRAbstractListResponse {

	public List<JMItem> items = new ArrayList<JMItem>();

	public JRNewsListResponse() {
		super();
	}

	public JRNewsListResponse(Throwable e) {
		super(e);
	}

	public JMItem add() {
		return add(items, new JMItem());
	}

	public static class JMItem extends JMDescriptorItem {
		public Integer CID;
		public long date_notification;
		public boolean main_screen;
		public boolean news_screen;
	}
}
