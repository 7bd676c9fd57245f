/*
 * Marks a message as system-level by type alone and adds no fields to MAbstractMessage.
 */
package kz.belderio.db.model;

/**
 * Назначение: Системное сообщение
 * 
 */
public class MMessageSystem extends MAbstractMessage {
	private static final long serialVersionUID = 7546703974520026046L;
}
