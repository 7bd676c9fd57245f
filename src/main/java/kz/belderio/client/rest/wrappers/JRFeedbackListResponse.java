/*
 * Feedback list response. Its item extends JMAbstractItem directly, so fillIn sets only ID, and
 * title, text, name, avatar and the rest must be set by the caller after add() returns the
 * appended item.
 */
package kz.belderio.client.rest.wrappers;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Feedbacks
 */
@XmlRootElement(name = "response")
public class JRFeedbackListResponse extends JRAbstractListResponse {

	public List<JMItem> items = new ArrayList<JMItem>();

	public JRFeedbackListResponse() {
		super();
	}

	public JRFeedbackListResponse(Throwable e) {
		super(e);
	}

	public JMItem add() {
		return add(items, new JMItem());
	}

	public static class JMItem extends JMAbstractItem {
		public int CID;
		public int rate;
		public String title;
		public String text;
		public String login;
		public String name;
		public String avatar;
	}
}
