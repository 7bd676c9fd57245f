/*
 * Builds a list panel for MStatisticIP rows. It defines a hidden integer ID column and a
 * non-editable IP column, then passes the descriptor through the inherited common method. The
 * result goes to a full-size DBListPanel with the tab's edit modes.
 */
package kz.belderio.admin;

import java.util.Set;

import kz.belderio.admin.constants.AccessConstants;
import kz.belderio.admin.panels.DBListPanel;
import kz.belderio.admin.panels.DBSingle;
import kz.belderio.admin.panels.Dimension;
import kz.belderio.admin.panels.model.CustomDescriptor;
import kz.belderio.admin.panels.model.CustomField;
import kz.belderio.admin.panels.model.CustomField.Search;
import kz.belderio.db.model.MStatisticIP;

public class TabStatisticsIP extends TabAbstractStatistics{
	private static final long serialVersionUID = 9038535695439737388L;
	public TabStatisticsIP(AdminMain application, Set<AccessConstants.EditMode> setMode){
		super(application, setMode);
	}
	
	public DBListPanel<MStatisticIP> build(){
		CustomDescriptor dscr=new CustomDescriptor();
		
		CustomField field=new CustomField();
		field.visible=false;
		field.search.mode=Search.SEARCH_MODES.INTEGER;
		field.name="ID";
		field.db="ID";
		field.isEditable=false;
		field.style.width=50;
		field.isSortable=true;
		field.search.row=0;
		dscr.addField(field);
		
		field=new CustomField();
		field.visible=true;
		// IP is matched by string search on row 0, next to the hidden integer ID search.
		field.search.mode=Search.SEARCH_MODES.STRING;
		field.name="IP";
		field.db="IP";
		field.isEditable=false;
		field.style.width=0;
		field.isSortable=true;
		field.search.row=0;
		dscr.addField(field);
		
		// Called after the ID and IP fields are added, so any field common adds to dscr follows
		// them.
		common(dscr);
		
		DBListPanel<MStatisticIP> panel=new DBListPanel<MStatisticIP>(application, MStatisticIP.class, dscr, Dimension.getFull(application), setMode);
		return panel;
	}

	@Override
	public DBSingle build(int ID) {return null;}
}
