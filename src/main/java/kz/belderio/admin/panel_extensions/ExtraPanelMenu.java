/*
 * Adds a button that opens, for the selected row, a modal window listing MCourse records whose CID
 * equals the row's ID. Non-admin users also see only rows whose ownerID is their UID. The nested
 * course panel gets its own image uploader, bound to the descriptor's "image" field, and an
 * ingredient many-to-many selector. Both take the nested panel as their parent, so they follow its
 * selection rather than this table's.
 */
package kz.belderio.admin.panel_extensions;

import com.vaadin.ui.AbstractLayout;
import com.vaadin.ui.Button;
import com.vaadin.ui.Table;
import com.vaadin.ui.Window;

import java.io.Serializable;

import kz.belderio.admin.AdminMain;
import kz.belderio.admin.TabCourse;
import kz.belderio.admin.constants.AccessConstants;
import kz.belderio.admin.panels.DBListPanel;
import kz.belderio.admin.panels.Dimension;
import kz.belderio.admin.panels.model.CustomDescriptor;
import kz.belderio.admin.panels.model.CustomImageField;
import kz.belderio.db.Constraint;
import kz.belderio.db.model.MCourse;
import kz.belderio.db.model.MIngredient;

public class ExtraPanelMenu extends AbstractExtendedPanel implements Serializable {
	private static final long serialVersionUID = 711754256190346567L;
	private final Table table;

	private final Button btMenu = new Button( "Меню" );

	public ExtraPanelMenu( final AdminMain application, final DBListPanel<?> pnlParent ) {
		AbstractLayout panelLayout = (AbstractLayout) getContent();
		panelLayout.setMargin(false);
		
		this.table = pnlParent.table;

		btMenu.addListener(new Button.ClickListener() {
			private static final long serialVersionUID = 4542127344900596681L;
			@Override
			public void buttonClick(Button.ClickEvent event) {
				Window window = new Window( "Меню" );
				window.setModal(true);
				window.center();
				Dimension dim = Dimension.get80( table.getApplication() );
				window.setSizeUndefined();
				window.setVisible(true);
				window.setWidth( dim.iWidth + "px" );
				
				
				@SuppressWarnings("rawtypes")
				CustomDescriptor dscr = TabCourse.buildSelector();

				AdminMain app = (AdminMain)pnlParent.getApplication();
				
				Constraint constraint = new Constraint();
				// The button is enabled only when a row is selected, so the cast of the selection
				// to Integer always receives a value.
				int ID = (Integer)table.getValue();
				Constraint.Criterion criterion = new Constraint.Criterion( "CID", ID );
				constraint.criteria.add( criterion );

				// Both criteria are added to the same Constraint, so a non-admin's list is
				// filtered by parent ID and owner together.
				if( !application.isAdmin ) 
					constraint.criteria.add( new Constraint.Criterion( "ownerID", application.UID ) );
				
				@SuppressWarnings({ "unused", "unchecked", "rawtypes" })
				DBListPanel<MCourse> panelCourse = new DBListPanel( app, MCourse.class, dscr, Dimension.get80( app ), AccessConstants.full(), constraint );
				// Loads the courses under the constraint before the extension panels are attached.
				panelCourse.reload();
				// The "image" entry of the descriptor is cast to CustomImageField, so
				// TabCourse.buildSelector must map that key to an image field.
				panelCourse.addPanel( new ExtraPanelImageUploader( panelCourse, (CustomImageField) dscr.mapDBFields.get( "image" ) ), false );
				panelCourse.addPanel( new ExtraPanelMany2Many( application, "Ингредиенты ...", MIngredient.class, "ingredient", AccessConstants.none(), panelCourse ), false );
				
				AbstractLayout panelLayout = (AbstractLayout) panelCourse.getContent();
				panelLayout.setMargin( false );
				panelCourse.setStyleName( "light" );
				window.setContent( panelCourse );
				pnlParent.getApplication().getMainWindow().addWindow( window );
			}			
		});
		btMenu.setEnabled( false );
		addComponent( btMenu );
	}

	@Override
	public void changeFocus() {
		// Keeps the button disabled while no row is selected.
		if( table.getValue() == null ) {
			btMenu.setEnabled(false);
		}
		else {
			btMenu.setEnabled(true);
		}
	}
}
