/*
 * Phone list response; add() appends and returns a blank item to fill. Each item adds a phone
 * string and a nullable Integer city to the inherited descriptor fields.
 */
package kz.belderio.client.rest.wrappers;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Phones
 */
@XmlRootElement(name = "response")
public class JRPhoneListResponse extends JRAbstractListResponse {

	public List<JMItem> items = new ArrayList<JMItem>();

	public JRPhoneListResponse() {
		super();
	}

	public JRPhoneListResponse(Throwable e) {
		super(e);
	}

	public JMItem add() {
		return add(items, new JMItem());
	}

	public static class JMItem extends JMDescriptorItem {
		public String phone;
		public Integer city;
	}
}
