/*
 * Shows the image whose file name is stored in one column of the parent table's selected row. It
 * rebuilds the image on every changeFocus call, at a height taken from the field's style or given
 * explicitly.
 */
package kz.belderio.admin.panel_extensions;

import com.vaadin.ui.AbstractLayout;
import com.vaadin.ui.Component;
import com.vaadin.ui.Table;

import java.io.Serializable;

import kz.belderio.admin.panels.DBListPanel;
import kz.belderio.admin.panels.model.CustomField;

public class ExtraPanelImageViewer extends AbstractExtendedPanel implements Serializable {
	private static final long serialVersionUID = 711754256190346567L;
	private final Table table;
	private final CustomField field;
	private int height = 100;

	public ExtraPanelImageViewer( DBListPanel<?> panel, CustomField field ) {
		this.table = panel.table;
		this.field = field;
		// Replaces the default of 100 with the field's configured style height.
		height = field.style.height;
		
		AbstractLayout panelLayout = (AbstractLayout) getContent();
		panelLayout.setMargin(false);
		
		setImmediate(true);
	}
	
	public ExtraPanelImageViewer( DBListPanel<?> panel, CustomField field, int height ) {
		this.table = panel.table;
		this.field = field;
		this.height = height;
		
		AbstractLayout panelLayout = (AbstractLayout) getContent();
		panelLayout.setMargin(false);
		
		setImmediate(true);
	}

	@Override
	public void changeFocus() {
		removeAllComponents();
		try {
			// The cell value is turned into a string by concatenation. Any Throwable raised while
			// building it leaves the panel empty, because the old components were already removed.
			Component component = image2ClickableLabel( table.getItem( table.getValue() ).getItemProperty( field.name ) + "", height );
			addComponent( component );
		} catch( Throwable e ) {
		}
	}
}
