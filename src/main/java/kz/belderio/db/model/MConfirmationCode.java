/*
 * Maps a confirmation code, which is the document _id and therefore unique, to the int UID that
 * owns it.
 */
package kz.belderio.db.model;

import com.google.code.morphia.annotations.Entity;
import com.google.code.morphia.annotations.Id;
import com.google.code.morphia.annotations.Indexed;

/**
 * Коллекция для хранения кодов подтверждения пользователя
 * 
 */
@Entity(value = "ConfirmationCode", noClassnameStored = true, concern = "SAFE")
public class MConfirmationCode {

	public static final String F_CODE = "code";

	public @Id @Indexed(unique=true) String code;

	// владелец кода
	public int UID;
}
