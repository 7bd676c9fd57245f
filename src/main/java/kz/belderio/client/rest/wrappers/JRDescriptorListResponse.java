/*
 * Generic list response for elements that need only descriptor fields. Its item type adds nothing
 * to JMDescriptorItem, so one class serves every such list, and add() appends and returns a blank
 * item.
 */
package kz.belderio.client.rest.wrappers;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Named and described elements: types, services, cuisines, ingredients, messages, ...
 */
@XmlRootElement(name = "response")
public class JRDescriptorListResponse extends JRAbstractListResponse {

	public List<JMItem> items = new ArrayList<JMItem>();

	public JRDescriptorListResponse() {
		super();
	}

	public JRDescriptorListResponse(Throwable e) {
		super(e);
	}

	public JMItem add() {
		return add(items, new JMItem());
	}

	public static class JMItem extends JMDescriptorItem {
	}
}
