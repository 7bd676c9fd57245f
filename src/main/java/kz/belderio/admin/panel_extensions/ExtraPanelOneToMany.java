/*
 * Adds a button that is enabled only while the parent table has a selected row. Clicking it builds
 * a modal, centred window whose width and height both come from Dimension.get80 of the table's
 * application.
 */
package kz.belderio.admin.panel_extensions;

import com.vaadin.ui.AbstractLayout;
import com.vaadin.ui.Button;
import com.vaadin.ui.Table;
import com.vaadin.ui.Window;

import java.io.Serializable;

import kz.belderio.admin.AdminMain;
import kz.belderio.admin.panels.DBListPanel;
import kz.belderio.admin.panels.Dimension;
import kz.belderio.db.Constraint;

public class ExtraPanelOneToMany extends AbstractExtendedPanel implements Serializable {
	private static final long serialVersionUID = 711754256190346567L;
	private final Table table;

	private final Button btMenu = new Button( "Отзывы" );

	public ExtraPanelOneToMany( final AdminMain application, final DBListPanel<?> pnlParent, final Class<?> classRelatedTo, final Constraint constraint ) {
		AbstractLayout panelLayout = (AbstractLayout) getContent();
		panelLayout.setMargin(false);
		
		this.table = pnlParent.table;

		btMenu.addListener(new Button.ClickListener() {
			private static final long serialVersionUID = 4542127344900596681L;
			@Override
			public void buttonClick(Button.ClickEvent event) {
				Window window = new Window( "Отзывы" );
				window.setModal(true);
				window.center();
				Dimension dim = Dimension.get80( table.getApplication() );
				// Unlike the other extension buttons, this sets a fixed pixel height as well as
				// the width.
				window.setWidth( dim.iWidth + "px" );
				window.setHeight( dim.iHeight + "px" );
				window.setVisible(true);
				
				@SuppressWarnings("unused") AdminMain app = (AdminMain)pnlParent.getApplication();
				
			}			
		});
		btMenu.setEnabled( false );
		addComponent( btMenu );
	}

	@Override
	public void changeFocus() {
		// Enables the button exactly when the table has a selection.
		if( table.getValue() == null ) {
			btMenu.setEnabled(false);
		}
		else {
			btMenu.setEnabled(true);
		}
	}
}
