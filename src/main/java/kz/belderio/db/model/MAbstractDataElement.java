/*
 * Base for stored data elements: a MongoDB _id, an optimistic-lock version, a uniquely indexed ID,
 * an owner, a creation time and an indexed deleted flag, with F_ constants that name these fields
 * for queries.
 */
package kz.belderio.db.model;

import com.google.code.morphia.annotations.Id;
import com.google.code.morphia.annotations.Indexed;
import com.google.code.morphia.annotations.Version;

import java.io.Serializable;

import kz.belderio.constants.InterfaceConstants.LANGS;
import kz.belderio.db.model.anotations.AnnotationDate;
import kz.belderio.db.model.anotations.AnnotationNotExported;
import kz.belderio.db.model.anotations.AnnotationRelated;

import org.bson.types.ObjectId;

public abstract class MAbstractDataElement implements Serializable{

	private static final long serialVersionUID = -8481060095754163216L;

	@AnnotationNotExported
	public static final String F_ID = "ID";

	@AnnotationNotExported
	public static final String F_DELETED = "deleted";


	@AnnotationNotExported
	public static final String F_OWNER_ID = "ownerID";
	@AnnotationNotExported
	public static final String F_OWNER_LOGIN = "ownerLogin";

	@AnnotationNotExported
	public static final String F_CREATED = "created";

	@Id
	@AnnotationNotExported
	public  ObjectId _id;

	/**
	 * Morphia checks this version on save and rejects a save made from a stale copy.
	 */
	@Version
	@AnnotationNotExported
	public long _version;

	
	@Indexed(unique = true)
	public int ID;

	/**
	 * Links to an MUser and stays 0 until it is set.
	 */
	@AnnotationRelated(foreign = MUser.class)
	@Indexed
	public int ownerID = 0;

	/**
	 * Set to the construction time; a loaded document's stored value replaces it.
	 */
	@AnnotationDate
	public long created = System.currentTimeMillis();

	@AnnotationNotExported
	@Indexed
	public boolean deleted = false;

	/**
	 * Ignores lang; an MCafe with ID 5 gives "class kz.belderio.db.model.MCafe [5]".
	 */
	public String humanReadable(LANGS lang) {
		return this.getClass() + " ["+ID+"]";
	}
}
