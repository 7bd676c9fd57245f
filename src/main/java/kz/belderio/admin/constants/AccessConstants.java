/*
 * Edit permissions a panel may grant (add, change, delete), with factories for all three or none.
 */
package kz.belderio.admin.constants;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class AccessConstants {
	public enum EditMode { ADD, CHANGE, DELETE };
	/**
	 * Возвращает набор для полного доступа ко всем панелям
	 */
	public static Set<EditMode> full() {
		Set<EditMode> set = new HashSet<EditMode>();
		set.add(EditMode.ADD);
		set.add(EditMode.CHANGE);
		set.add(EditMode.DELETE);
		return set;
	}
	
	/**
	 * Collections.emptySet is immutable, so callers must not add to it, unlike the fresh set from
	 * full().
	 */
	public static Set<EditMode> none() {
		return Collections.emptySet();
	}
}
