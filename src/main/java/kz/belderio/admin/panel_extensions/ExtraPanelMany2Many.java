/*
 * Adds a button that opens a modal multi-select dialog for the selected record's set of related
 * IDs. The button is enabled only while the parent table has a selection. On click, the record is
 * taken from the parent's edit state or loaded by ID, and its Set<Integer> field named sField is
 * read by reflection. That set is passed, with the field itself, to a DBListSelectorMultiPanel
 * built from the tab registered for classSelector.
 */
package kz.belderio.admin.panel_extensions;

import com.vaadin.ui.AbstractLayout;
import com.vaadin.ui.Button;
import com.vaadin.ui.Window;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.Set;

import kz.belderio.admin.AdminMain;
import kz.belderio.admin.constants.AccessConstants;
import kz.belderio.admin.panels.DBListPanel;
import kz.belderio.admin.panels.DBListSelectorMultiPanel;
import kz.belderio.admin.panels.Dimension;
import kz.belderio.db.MongoService;
import kz.belderio.db.model.MAbstractEditableDataElement;

public class ExtraPanelMany2Many extends AbstractExtendedPanel implements Serializable {
	private static final long serialVersionUID = 711754256190346567L;
	private final DBListPanel<?> pnlParent;
	private final Button btSelector;

	public ExtraPanelMany2Many( final AdminMain application, final String sButtonName, final Class<?> classSelector, final String sField, final Set<AccessConstants.EditMode> setMode, final DBListPanel<?> pnlParent) {
		AbstractLayout panelLayout = (AbstractLayout) getContent();
		panelLayout.setMargin(false);
		this.pnlParent = pnlParent;

		btSelector = new Button( sButtonName );
		btSelector.setEnabled( false );
		
		btSelector.addListener(new Button.ClickListener() {
			private static final long serialVersionUID = -2751879007281094866L;

			@Override
			public void buttonClick(Button.ClickEvent event) {
				// Same record resolution as the image uploader: the edited object if present,
				// otherwise a load by the selected table ID.
				MAbstractEditableDataElement recordToEdit = pnlParent.oldValueMongoObject;
				if( recordToEdit == null )
					recordToEdit = (MAbstractEditableDataElement) MongoService.get( pnlParent.classDB, (Integer)pnlParent.table.getValue() );
				
				Set<Integer> setValue;
				Field field;
				//Evil spell to extract precious Set from mongo object!
				try {
					// getField reaches only public fields. Any failure to find or read the field
					// is rethrown as an Error, and no dialog is opened.
					field = pnlParent.classDB.getField( sField );
					@SuppressWarnings("unchecked")
					Set<Integer> value = (Set<Integer>) field.get( recordToEdit );
					setValue = value;
				} catch( Throwable e) {
					throw new Error( e );
				}
				
				Window window = new Window( sButtonName );
				// The selector receives both the record and the Field, so it can work on the same
				// set it was preloaded from.
				final DBListSelectorMultiPanel pnlSelector = new DBListSelectorMultiPanel( application, application.mapMenuClass.get( classSelector ).abstractTab, window, recordToEdit, field );
				// Pre-selects the IDs already in the record's set before the first reload, so the
				// list opens with them marked.
				pnlSelector.panel.setSelectedIDes.addAll( setValue );
				pnlSelector.panel.reload();

				pnlSelector.setStyleName( "light" );
				window.setContent( pnlSelector );
				window.setSizeUndefined();
				window.setModal(true);
				window.center();
				// The width comes from Dimension.get80 of the application, and the height is left
				// undefined so the content decides it.
				window.setWidth( Dimension.get80( application ).iWidth + "px" );
				application.getMainWindow().addWindow( window );
			}			
		});
		addComponent( btSelector );
	}

	@Override
	public void changeFocus() {
		// The selected table value must be non-null before a click, because the click handler
		// casts it to Integer to load the record.
		if( pnlParent.table.getValue() == null ) {
			btSelector.setEnabled(false);
		}
		else {
			btSelector.setEnabled(true);
		}
	}
}
