/*
 * Builds a list panel for MStatisticDate rows. The ID and date columns defined here are both
 * non-editable. The descriptor then passes through the inherited common method before going to a
 * full-size DBListPanel with the tab's edit modes.
 */
package kz.belderio.admin;

import java.util.Set;

import kz.belderio.admin.constants.AccessConstants;
import kz.belderio.admin.panels.DBListPanel;
import kz.belderio.admin.panels.DBSingle;
import kz.belderio.admin.panels.Dimension;
import kz.belderio.admin.panels.model.CustomDateField;
import kz.belderio.admin.panels.model.CustomDescriptor;
import kz.belderio.admin.panels.model.CustomField;
import kz.belderio.admin.panels.model.CustomField.Search;
import kz.belderio.db.model.MStatisticDate;

public class TabStatisticsDate extends TabAbstractStatistics{
	private static final long serialVersionUID = 7328279321531795708L;
	public TabStatisticsDate(AdminMain application, Set<AccessConstants.EditMode> setMode){
		super(application, setMode);
	}
	
	public DBListPanel<MStatisticDate> build(){
		CustomDescriptor dscr=new CustomDescriptor();
		
		CustomField field=new CustomField();
		// ID is hidden from the table yet stays sortable and searchable as an integer on search
		// row 0.
		field.visible=false;
		field.search.mode=Search.SEARCH_MODES.INTEGER;
		field.name="ID";
		field.db="ID";
		field.isEditable=false;
		field.style.width=50;
		field.isSortable=true;
		field.search.row=0;
		dscr.addField(field);
		
		CustomDateField dateField=new CustomDateField();
		dateField.visible=true;
		dateField.name="Дата";
		dateField.db="date";
		dateField.isEditable=false;
		dateField.style.width=0;
		dateField.isSortable=true;
		dateField.search.mode = Search.SEARCH_MODES.DATE_RANGE;
		dateField.search.row=0;
		// Shows day, month and four-digit year joined by dashes; for example, day 5 of month 3
		// starts as 05-03-.
		dateField.format="dd-MM-yyyy";
		dscr.addField(dateField);
		
		// common runs after the ID and date fields are added, so any field it adds to dscr comes
		// after them in the add order.
		common(dscr);
		
		DBListPanel<MStatisticDate> panel=new DBListPanel<MStatisticDate>(application, MStatisticDate.class, dscr, Dimension.getFull(application), setMode);
		return panel;
	}

	@Override
	public DBSingle build(int ID) {return null;}
}
