/*
 * Reservation list response; add() appends and returns a blank item. Items extend JMAbstractItem
 * directly, so fillIn sets only ID, and the caller sets CID, date, sits, comment and confirmed.
 */
package kz.belderio.client.rest.wrappers;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Reservations of the user
 */
@XmlRootElement(name = "response")
public class JRReserveListResponse extends JRAbstractListResponse {

	public List<JMItem> items = new ArrayList<JMItem>();

	public JRReserveListResponse() {
		super();
	}

	public JRReserveListResponse(Throwable e) {
		super(e);
	}

	public JMItem add() {
		return add(items, new JMItem());
	}

	public static class JMItem extends JMAbstractItem {
		public int CID;
		public long date;
		public int sits;
		public String comment;
		public boolean confirmed;
	}
}
