package kz.belderio.constants;

/**
 * Константы заказов.
 */
public class OrderConstants {

	/**
	 * Статус заказа; его порядковый номер хранится в MOrder.status.
	 */
	public enum STATUS {
		NEW, IN_PROGRESS, PAID, CANCELLED
	}
}
