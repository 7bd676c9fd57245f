/*
 * Stores a venue in the Cafe collection: per-language name, description and address; integer links
 * to its type, city, services, face control and cuisines; opening hours for each weekday; contact
 * and map data; and order and booking settings. The per-day hours are seeded from the weekday and
 * weekend defaults when an object is built.
 */
package kz.belderio.db.model;

import com.google.code.morphia.annotations.Entity;
import com.google.code.morphia.annotations.Index;
import com.google.code.morphia.annotations.Indexed;
import com.google.code.morphia.annotations.Indexes;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kz.belderio.constants.InterfaceConstants.LANGS;
import kz.belderio.db.model.anotations.AnnotationIncusiveList;
import kz.belderio.db.model.anotations.AnnotationMultiLangString;
import kz.belderio.db.model.anotations.AnnotationNoExportIndex;
import kz.belderio.db.model.anotations.AnnotationNotExported;
import kz.belderio.db.model.anotations.AnnotationRelated;
import kz.belderio.db.model.anotations.AnnotationTime;

/**
 * Модель для заведения
 * 
 *
 */
@Entity(value = "Cafe", noClassnameStored = true, concern = "SAFE")
@Indexes({ 
	// These are plain indexes on each language entry of name_ and address_. Unlike the name
	// indexes on MCafeType, they allow two venues to have the same text.
	@Index(unique = false, value = "name_.RU"), 
	@Index(unique = false, value = "name_.EN"), 
	@Index(unique = false, value = "name_.KZ"),
	@Index(unique = false, value = "address_.RU"),
	@Index(unique = false, value = "address_.EN"),
	@Index(unique = false, value = "address_.KZ")
})
public class MCafe extends MAbstractDescriptor {

	private static final long serialVersionUID = 2474321033067760008L;

	// Equals the rate field's name so queries can use it.
	@AnnotationNotExported
	public static final String F_RATE = "rate";

	/**
	 * основной тип заведения
	 */
	@AnnotationRelated(foreign = MCafeType.class)
	@Indexed
	public Integer type;
	
	/**
	 * все типы заведения
	 */
	@AnnotationIncusiveList(foreign = MCafeType.class)
	public Set<Integer> types = new HashSet<Integer>();
	
	// Город
	@AnnotationRelated(foreign = MCity.class)
	@Indexed
	public Integer city;

	/**
	 * средний рейтинг
	 */
	public Integer rate = 0;

	/**
	 * средний чек
	 */
	public Integer price = 0;
	
	// Written as 10*60 = 600, on the same scale as the closing default 23*60 = 1380.
	@AnnotationTime
	public int timeOpen = 10*60;
	
	@AnnotationTime
	public int timeClose = 23*60;

	@AnnotationTime
	public int timeOpenWeekend = 10*60;
	
	@AnnotationTime
	public int timeCloseWeekend = 23*60;
	

	// Field initializers run in textual order, so each weekday copies the value that timeOpen or
	// timeClose has at construction, 600 and 1380 by default. Changing timeOpen later does not
	// change timeOpenMo.
	@AnnotationTime
	public int timeOpenMo = timeOpen;
	
	@AnnotationTime
	public int timeCloseMo = timeClose;
	
	@AnnotationTime
	public int timeOpenTu = timeOpen;
	
	@AnnotationTime
	public int timeCloseTu = timeClose;

	
	@AnnotationTime
	public int timeOpenWe = timeOpen;
	
	@AnnotationTime
	public int timeCloseWe = timeClose;
	
	
	@AnnotationTime
	public int timeOpenTh = timeOpen;
	
	@AnnotationTime
	public int timeCloseTh = timeClose;
	
	
	@AnnotationTime
	public int timeOpenFr = timeOpen;
	
	@AnnotationTime
	public int timeCloseFr = timeClose;

	
	// Saturday and Sunday copy the weekend defaults instead, also only once, at construction.
	@AnnotationTime
	public int timeOpenSa = timeOpenWeekend;
	
	@AnnotationTime
	public int timeCloseSa = timeCloseWeekend;
	
	
	@AnnotationTime
	public int timeOpenSu = timeOpenWeekend;
	
	@AnnotationTime
	public int timeCloseSu = timeCloseWeekend;
	
	
	// Indexed, and empty rather than null by default.
	@Indexed
	public String phone = "";
	
	@AnnotationMultiLangString
	@AnnotationNoExportIndex
	public Map<LANGS, String> address = new HashMap<LANGS, String>();

	// Non-exported twin of address; its RU, EN and KZ entries carry the indexes declared above.
	@AnnotationMultiLangString
	@AnnotationNotExported
	public Map<LANGS, String> address_ = new HashMap<LANGS, String>();

	/**
	 * долгота
	 */
	@AnnotationNotExported
	public double longitude;

	/**
	 * широта
	 */
	@AnnotationNotExported
	public double latitude;
	
	// IDs of MServiceType entries; a Set keeps each ID once and starts empty.
	@AnnotationIncusiveList(foreign = MServiceType.class)
	public Set<Integer> service = new HashSet<Integer>();

	@AnnotationIncusiveList(foreign = MFaceControl.class)
	public Set<Integer> faceControl = new HashSet<Integer>();

	/**
	 * Доступные виды кухни ресторана
	 */
	@AnnotationIncusiveList(foreign = MCuisine.class)
	public Set<Integer> cuisines = new HashSet<Integer>();

	/**
	 * координаты
	 */
	public String coordinates = "";
	
	
	// Both delivery and reservation flags start false.
	public boolean hasDelivery;
	
	public boolean hasReservation;

	/**
	 * Средний счет (минимум)
	 */
	public Integer bill_average_min;
	
	/**
	 * Средний счет (максимум)
	 */
	public Integer bill_average_max;

	/**
	 * Всего столов для посетителей
	 */
	public Integer tableTotal;
	
	/**
	 * Свободно столов
	 */
	public Integer tableFree;

	/**
	 * Часы оформления заказов
	 */
	@AnnotationTime
	public Integer timeOrdersFrom = null;
	
	// Like timeOrdersFrom, this field and the reservation hours are boxed Integers that start
	// null, so unset differs from 0. The int opening hours above can never be null.
	@AnnotationTime
	public Integer timeOrdersTo = null;

	/**
	 * Часы бронирования
	 */
	@AnnotationTime
	public Integer timeReservationFrom = null;
	
	@AnnotationTime
	public Integer timeReservationTo = null;

	// Replaces the descriptor's text with the ID and the whole name map, e.g. "MCafe [CID=7,
	// mapName={RU=...}]".
	@Override
	public String toString() {
		return new StringBuilder()
			.append("MCafe [CID=")
			.append(ID)
			.append(", mapName=")
			.append(name)
			.append("]")
			.toString();
	}
}
