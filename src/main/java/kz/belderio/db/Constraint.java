package kz.belderio.db;

import java.util.ArrayList;
import java.util.List;

/**
 * Условия выборки: каждое поле должно быть равно значению.
 */
public class Constraint {

	public List<Criterion> criteria = new ArrayList<Criterion>();

	public static class Criterion {
		public String field;
		public Object value;

		public Criterion(String field, Object value) {
			this.field = field;
			this.value = value;
		}
	}
}
