/*
 * Persists statistics records in the StatDate collection, one per distinct date value, which the
 * unique index on date enforces.
 */
package kz.belderio.db.model;

import com.google.code.morphia.annotations.Entity;
import com.google.code.morphia.annotations.Indexed;

import kz.belderio.db.model.anotations.AnnotationDate;

/**
 * Назначение: Описание одной записи статистики по дате
 * 
 */
@Entity(value = "StatDate", noClassnameStored = true, concern = "SAFE")
public class MStatisticDate extends MAbstractStatistics {

	private static final long serialVersionUID = -7934402269541240809L;

	/**
	 * Name of the date field for queries; it must match the field exactly.
	 */
	public static final String F_DATE = "date";

	/**
	 * date is an exact long, so two different millisecond values count as separate records.
	 */
	@Indexed(unique = true)
	@AnnotationDate
	public long date;
	
}
