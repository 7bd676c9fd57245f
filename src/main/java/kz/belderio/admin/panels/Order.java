package kz.belderio.admin.panels;

import java.io.Serializable;

/**
 * Сортировка списка: по полю db, type 1 - по возрастанию, 0 - по убыванию
 */
public class Order implements Serializable {
	private static final long serialVersionUID = 4412937460286451876L;

	public final short type;
	public final String db;
	public final String name;

	public Order(short type, String db, String name) {
		this.type = type;
		this.db = db;
		this.name = name;
	}

	/**сортировка для Morphia*/
	public String toMongo() {
		return type == 0 ? "-" + db : db;
	}
}
