/*
 * Menu course list response. add() appends an empty item to items and hands it back for filling;
 * items extend the shared name, description, image and order fields with course-specific ones such
 * as an int price.
 */
package kz.belderio.client.rest.wrappers;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Menu courses
 */
@XmlRootElement(name = "response")
public class JRCourseListResponse extends JRAbstractListResponse {

	public List<JMItem> items = new ArrayList<JMItem>();

	public JRCourseListResponse() {
		super();
	}

	public JRCourseListResponse(Throwable e) {
		super(e);
	}

	public JMItem add() {
		return add(items, new JMItem());
	}

	public static class JMItem extends JMDescriptorItem {
		public int category;
		public int CID;
		public int price;
		public String ingredients;
		public String weight;
		public boolean delivery;
	}
}
