/*
 * Persists a role in the Role collection as four sets of integers, one each for read, add, edit
 * and delete.
 */
package kz.belderio.db.model;

import com.google.code.morphia.annotations.Entity;

import java.util.HashSet;
import java.util.Set;

import kz.belderio.db.model.anotations.AnnotationIncusiveListManual;

/**
 * Назначение: Описание роли системы
 * 
 */
@Entity(value = "Role", noClassnameStored = true, concern = "SAFE")
public class MRole extends MAbstractDescriptor {

	private static final long serialVersionUID = 3700326687803491105L;
		
	/**
	 * These are sets, so adding the same number twice keeps one copy, and each set starts empty,
	 * not null.
	 */
	@AnnotationIncusiveListManual
	public Set<Integer> screenRead = new HashSet<Integer>();

	@AnnotationIncusiveListManual
	public Set<Integer> screenAdd = new HashSet<Integer>();

	@AnnotationIncusiveListManual
	public Set<Integer> screenEdit = new HashSet<Integer>();

	@AnnotationIncusiveListManual
	public Set<Integer> screenDelete = new HashSet<Integer>();

}
