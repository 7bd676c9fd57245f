/*
 * Stores one logged request in LogRecordHeader, with UID, SID and date indexed so the log service
 * can query by user, session or time.
 */
package kz.belderio.db.logs.model;

import com.google.code.morphia.annotations.Entity;
import com.google.code.morphia.annotations.Id;
import com.google.code.morphia.annotations.Indexed;

import org.bson.types.ObjectId;

@Entity(value = "LogRecordHeader", noClassnameStored = true, concern = "Normal")
public class MLogHeader {

	/**
	 * Must equal the date field's name, because getUserLogHeader filters on this string.
	 */
	public static final String F_DATE = "date";

	public @Id ObjectId _id;

	/**
	 * UID пользователя, который сделал запрос
	 */
	public @Indexed long UID;

	/**
	 * Идентификатор сессию
	 */
	public @Indexed String SID;

	/**
	 * Дата создания запроса
	 */
	public @Indexed long date;

	/**
	 * Время отработки системы
	 */
	public long performance;

	/**
	 * IP адрес, который сделал запрос
	 */
	public String IP;

	/**
	 * имя метода - запроса
	 */
	public String name;

	/**
	 * url запрос
	 */
	public String request_url;

	/**
	 * POST запрос
	 */
	public String request_post;

	/**
	 * Prints UID, date, performance, IP, name and request_url under the label MLogRecord3; SID,
	 * request_post and _id are left out.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("MLogRecord3 [UID=");
		builder.append(UID);
		builder.append(", date=");
		builder.append(date);
		builder.append(", performance=");
		builder.append(performance);
		builder.append(", IP=");
		builder.append(IP);
		builder.append(", name=");
		builder.append(name);
		builder.append(", request=");
		builder.append(request_url);
		builder.append("]");
		return builder.toString();
	}

}
