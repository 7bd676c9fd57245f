/*
 * Vaadin table that renders Date cell values with the pattern of the CustomDateField found by
 * column id in the descriptor's mapNames. Every other value, and every column without such a
 * field, falls back to the default Table formatting.
 */
package kz.belderio.admin.panels.components;

import com.vaadin.data.Property;
import com.vaadin.ui.Table;

import java.text.SimpleDateFormat;
import java.util.Date;

import kz.belderio.admin.panels.model.CustomDateField;
import kz.belderio.admin.panels.model.CustomDescriptor;
import kz.belderio.admin.panels.model.CustomField;

/**
 * Таблица экрана: даты показывает в формате своего поля (CustomDateField.format)
 */
public class ExtendedTable extends Table {
	private static final long serialVersionUID = -2217388934021547736L;

	private final CustomDescriptor descriptor;

	public ExtendedTable(CustomDescriptor descriptor) {
		this.descriptor = descriptor;
	}

	@Override
	protected String formatPropertyValue(Object rowId, Object colId, Property property) {
		// colId + "" turns any column id into a string key; a missing entry gives null, which
		// fails the instanceof test below.
		CustomField cstField = descriptor.mapNames.get(colId + "");
		if (property.getValue() instanceof Date && cstField instanceof CustomDateField) {
			// A new SimpleDateFormat is built on each call.
			return new SimpleDateFormat(((CustomDateField) cstField).format).format((Date) property.getValue());
		}
		return super.formatPropertyValue(rowId, colId, property);
	}
}
