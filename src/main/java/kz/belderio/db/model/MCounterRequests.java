/*
 * Holds a request counter in CounterSystem, starting at 0; NEXT names its field.
 */
package kz.belderio.db.model;

import com.google.code.morphia.annotations.Entity;
import com.google.code.morphia.annotations.Id;
import com.google.code.morphia.annotations.Indexed;
import com.google.code.morphia.annotations.Version;

import org.bson.types.ObjectId;

/**
 * Счетчик запросов к системе
 * 
 */
@Entity(value = "CounterSystem", noClassnameStored = true)
public class MCounterRequests {

	public static final String NEXT = "counterRequests";


	public @Id ObjectId _id;
	
	public @Version long _version;

	/**
	 * Unique with a default of 0, so only one document with lock 0 can be stored.
	 */
	public @Indexed(unique = true) long lock = 0;

	public long counterRequests = 0;
}
