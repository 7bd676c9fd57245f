/*
 * Holds one counter document per unique clas value, with the next free number starting at 0. The
 * version field lets Morphia reject a save from a stale copy, and NEXT and CLASS name these
 * fields.
 */
package kz.belderio.db.model;

import com.google.code.morphia.annotations.Entity;
import com.google.code.morphia.annotations.Id;
import com.google.code.morphia.annotations.Indexed;
import com.google.code.morphia.annotations.Version;

import org.bson.types.ObjectId;

@Entity(value = "CounterModel", noClassnameStored = true)
public class MCounterModel {

	public static final String NEXT = "nextFreeID";
	public static final String CLASS = "clas";


	public @Id ObjectId _id;
	
	public @Version long _version;

	public @Indexed(unique = true) String clas;
	
	/**
	 * следующий свободный номер
	 */
	public int nextFreeID = 0;
	
	public MCounterModel() {
	}

	public MCounterModel(String clas) {
		this.clas = clas;
	}
}
