/*
 * Order list response built in two levels: add() appends an empty JMOrder to orders and returns
 * it, then that order's add() appends an empty JMMeal to its meals. It extends JRAbstractResponse
 * directly, so it has no deleted list.
 */
package kz.belderio.client.rest.wrappers;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

import kz.belderio.client.JRAbstractResponse;

/**
 * Orders of the user
 */
@XmlRootElement(name = "response")
public class JROrderListResponse extends JRAbstractResponse {

	public List<JMOrder> orders = new ArrayList<JMOrder>();

	public JROrderListResponse() {
		super();
	}

	public JROrderListResponse(Throwable e) {
		super(e);
	}

	public JMOrder add() {
		JMOrder order = new JMOrder();
		orders.add(order);
		return order;
	}

	public static class JMOrder {
		public int ID;
		public int CID;
		/**
		 * AID is an Integer and may stay null, while ID and CID default to 0.
		 */
		public Integer AID;
		public List<JMMeal> meals = new ArrayList<JMMeal>();

		public JMMeal add() {
			JMMeal meal = new JMMeal();
			meals.add(meal);
			return meal;
		}

		public static class JMMeal {
			public int IID;
			public int quantity;
		}
	}
}
