/*
 * List response for cafes: the caller calls add() once per cafe and fills the returned item, while
 * IDs of deleted cafes go into the inherited deleted list.
 */
package kz.belderio.client.rest.wrappers;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Cafes
 */
@XmlRootElement(name = "response")
public class JRCafeListResponse extends JRAbstractListResponse {

	public List<JMItem> items = new ArrayList<JMItem>();

	public JRCafeListResponse() {
		super();
	}

	public JRCafeListResponse(Throwable e) {
		super(e);
	}

	public JMItem add() {
		return add(items, new JMItem());
	}

	/**
	 * Integer fields can stay null when a value is unknown, while the int time fields default to 0
	 * and the booleans to false.
	 */
	public static class JMItem extends JMDescriptorItem {
		public Integer type;
		public Integer rate;
		public Integer price;
		public String phone;
		public String address;
		public String coordinates;
		public Integer city;
		public String types;
		public String service;
		public String cuisines;
		public String requirements;
		public boolean hasDelivery;
		public boolean hasReservation;
		public Integer tables_total;
		public Integer tables_free;
		public Integer bill_average_min;
		public Integer bill_average_max;
		/**
		 * Weekday and weekend pairs come first, then one pair per day from Mo to Su; nothing here
		 * checks that an open time precedes its close time.
		 */
		public int timeOpen;
		public int timeClose;
		public int timeOpenWeekend;
		public int timeCloseWeekend;
		public int timeOpenMo;
		public int timeCloseMo;
		public int timeOpenTu;
		public int timeCloseTu;
		public int timeOpenWe;
		public int timeCloseWe;
		public int timeOpenTh;
		public int timeCloseTh;
		public int timeOpenFr;
		public int timeCloseFr;
		public int timeOpenSa;
		public int timeCloseSa;
		public int timeOpenSu;
		public int timeCloseSu;
		public Integer timeOrdersFrom;
		public Integer timeOrdersTo;
		public Integer timeReservationFrom;
		public Integer timeReservationTo;
	}
}
