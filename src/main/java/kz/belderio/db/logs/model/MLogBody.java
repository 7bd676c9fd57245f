/*
 * Stores one response as raw bytes in LogRecordBody; header holds the _id of the MLogHeader it
 * answers, and getUserRecord queries on it.
 */
package kz.belderio.db.logs.model;

import com.google.code.morphia.annotations.Entity;
import com.google.code.morphia.annotations.Id;

import org.bson.types.ObjectId;

@Entity(value = "LogRecordBody", noClassnameStored = true, concern = "Normal")
public class MLogBody {

	public @Id ObjectId _id;

	/**
	 * ID логируемого запроса
	 */
	public ObjectId header;

	/**
	 * Ответ на отправленный запрос
	 */
	public byte [] response;
}
