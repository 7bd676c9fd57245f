/*
 * Holds long counters for a statistics record, each starting at 0, on top of the base data element
 * fields.
 */
package kz.belderio.db.model;

public abstract class MAbstractStatistics extends MAbstractDataElement {

	private static final long serialVersionUID = -8574964745780719479L;

	/**
	 * Each F_ constant equals the name of one counter field below, so it can stand for that field
	 * in queries. Renaming a field without its constant breaks that link, and
	 * counterNewReservations has no constant.
	 */
	public static final String F_TOTAL = 				"counterTotal";
	public static final String F_USER_NEW = 			"counterNewUsers";
	public static final String F_LOGINS = 				"counterLogins";
	public static final String F_LOGIN_SUCCESS = 		"counterLoginSuccess";
	public static final String F_ORDER_NEW = 			"counterNewOrders";
	public static final String F_FEEDBACK_NEW = 		"counterNewFeedbacks";

	public static final String F_MENU = "countMenu";
	public static final String F_FEEDBACKS = "countFeedback";
	public static final String F_SALES = "countSales";
	public static final String F_NEWS = "countNews";
	/**
	 * все запросы, завершившиеся нашим результатом
	 */
	public long counterTotal;

	/**
	 * количество зарегистрированных пользователей
	 */
	public long counterNewUsers;

	/**
	 * Количество попыток аутентификации
	 */
	public long counterLogins;

	/**
	 * Количество успешных попыток аутентификации
	 */
	public long counterLoginSuccess;

	/**
	 * количество обработанных заказов
	 */
	public long counterNewOrders;
	
	/**
	 * количество полученных отзывов
	 */
	public long counterNewFeedbacks;
	
	/**
	 * количество новых резервов
	 */
	public long counterNewReservations;
	
	/**
	 * countMenu, countFeedback, countSales and countNews are the fields named by F_MENU,
	 * F_FEEDBACKS, F_SALES and F_NEWS.
	 */
	public long countMenu;
	
	public long countFeedback;
	
	public long countSales;
	
	public long countNews;

}
