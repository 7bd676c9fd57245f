/*
 * Persists statistics records in the StatIP collection, with a unique index so each IP string
 * appears once.
 */
package kz.belderio.db.model;

import com.google.code.morphia.annotations.Entity;
import com.google.code.morphia.annotations.Indexed;

/**
 * Назначение: Описание одной записи статистики по IP
 * 
 */
@Entity(value = "StatIP", noClassnameStored = true, concern = "SAFE")
public class MStatisticIP extends MAbstractStatistics {

	private static final long serialVersionUID = 6512218608506910507L;

	/**
	 * Must stay equal to the IP field name used in queries.
	 */
	public static final String F_IP = "IP";

	@Indexed(unique = true)
	public String IP;

}
