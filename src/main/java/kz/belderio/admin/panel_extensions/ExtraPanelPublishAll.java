/*
 * Adds a button that marks every row currently in the parent table as published, both in MongoDB
 * and in the table. It works only when the descriptor defines a "published" field; otherwise a
 * click does nothing. changeFocus is empty, so the button stays enabled whatever the selection.
 */
package kz.belderio.admin.panel_extensions;

import com.google.code.morphia.query.Query;
import com.google.code.morphia.query.UpdateOperations;
import com.vaadin.data.Property;
import com.vaadin.ui.AbstractLayout;
import com.vaadin.ui.Button;
import com.vaadin.ui.Window;

import java.io.Serializable;

import kz.belderio.admin.panels.DBListPanel;
import kz.belderio.admin.panels.model.CustomField;
import kz.belderio.db.MongoService;

public class ExtraPanelPublishAll extends AbstractExtendedPanel implements Serializable {
	private static final long serialVersionUID = -8422307356783911085L;

	public ExtraPanelPublishAll( final DBListPanel<?> pnlParent ) {
		AbstractLayout panelLayout = (AbstractLayout) getContent();
		panelLayout.setMargin(false);
		
		setStyleName("light");
		
		Button btPublishAll = new Button("Публ. все");
		btPublishAll.addListener(new Button.ClickListener() {
			private static final long serialVersionUID = -7828505809924280224L;

			@Override
			public void buttonClick(Button.ClickEvent event) {
				CustomField customField = pnlParent.descriptor.mapDBFields.get( "published" );
				if( customField != null ) {
					// Iterates over the table's item IDs, not over the whole collection, so only
					// rows loaded in the table are published.
					for( Object id: pnlParent.table.getItemIds() ) {
						Property property = pnlParent.table.getItem( id ).getItemProperty( customField.name );
						
						Query q = MongoService.ds.createQuery( pnlParent.classDB ).filter("ID", id );
						// Each document matched by ID gets published set to true and updated set
						// to the current time in milliseconds.
						UpdateOperations uOps = MongoService.ds.createUpdateOperations( pnlParent.classDB ).set("published", true).set("updated", System.currentTimeMillis() );
						// The table cell changes only after the database update returns. The first
						// exception shows a warning and stops the loop, leaving the earlier rows
						// published and the later ones untouched.
						try { MongoService.ds.findAndModify( q, uOps ); property.setValue( true ); } catch( Exception e ) {
							pnlParent.getApplication().getMainWindow().showNotification( "Ошибка сохранения объекта " + e.toString(), Window.Notification.TYPE_WARNING_MESSAGE );
							return;
						}
					}
				}
			}
		});
		addComponent( btPublishAll );
	}

	@Override
	public void changeFocus() {
	}
}
