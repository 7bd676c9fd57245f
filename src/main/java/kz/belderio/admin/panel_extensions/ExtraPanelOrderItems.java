/*
 * Adds a button that opens a modal window listing the MOrderItem records whose OID equals the
 * selected order's ID. The nested list has full access and is sized by Dimension.get50. Each add,
 * delete, edit and undelete on it runs an OrderItemHook bound to the parent order panel, so
 * changes to items can be reflected back on the order list.
 */
package kz.belderio.admin.panel_extensions;

import com.vaadin.ui.AbstractLayout;
import com.vaadin.ui.Button;
import com.vaadin.ui.Table;
import com.vaadin.ui.Window;

import java.io.Serializable;

import kz.belderio.admin.AdminMain;
import kz.belderio.admin.TabOrderItems;
import kz.belderio.admin.constants.AccessConstants;
import kz.belderio.admin.hooks.OrderItemHook;
import kz.belderio.admin.panels.DBListPanel;
import kz.belderio.admin.panels.Dimension;
import kz.belderio.admin.panels.model.CustomDescriptor;
import kz.belderio.db.Constraint;
import kz.belderio.db.model.MOrderItem;

public class ExtraPanelOrderItems extends AbstractExtendedPanel implements Serializable {
	private static final long serialVersionUID = 711754256190346567L;
	private final Table table;

	private final Button btMenu = new Button( "Состав заказа" );

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public ExtraPanelOrderItems( final AdminMain application, final DBListPanel<?> pnlParent ) {
		AbstractLayout panelLayout = (AbstractLayout) getContent();
		panelLayout.setMargin(false);
		
		this.table = pnlParent.table;

		btMenu.addListener(new Button.ClickListener() {
			private static final long serialVersionUID = 4542127344900596681L;
			@Override
			public void buttonClick(Button.ClickEvent event) {
				Window window = new Window( "Состав Заказа" );
				window.setModal(true);
				window.center();
				Dimension dim = Dimension.get80( table.getApplication() );
				window.setSizeUndefined();
				window.setVisible(true);
				window.setWidth( dim.iWidth + "px" );
				
				
				@SuppressWarnings("rawtypes")
				CustomDescriptor dscr = TabOrderItems.buildSelector();

				AdminMain app = (AdminMain)pnlParent.getApplication();
				
				Constraint constraint = new Constraint();
				// The selected value is cast to Integer. This relies on changeFocus having enabled
				// the button only while a row is selected.
				int ID = (Integer)table.getValue();
				// Unlike the menu panel, there is no owner filter; only the order ID restricts the
				// items.
				Constraint.Criterion criterion = new Constraint.Criterion( "OID", ID );
				constraint.criteria.add( criterion );

				DBListPanel<MOrderItem> panelOrderItems = new DBListPanel( app, MOrderItem.class, dscr, Dimension.get50( app ), AccessConstants.full(), constraint );
				// Each of the four hooks gets its own OrderItemHook instance, all referring to the
				// same parent panel.
				panelOrderItems.hookAdd( new OrderItemHook( pnlParent ) );
				panelOrderItems.hookDelete( new OrderItemHook( pnlParent ) );
				panelOrderItems.hookEdit( new OrderItemHook( pnlParent ) );
				panelOrderItems.hookUndelete( new OrderItemHook( pnlParent ) );
				
				// The hooks are registered before the first reload, so they are in place before
				// the user can change anything.
				panelOrderItems.reload();
				
				AbstractLayout panelLayout = (AbstractLayout) panelOrderItems.getContent();
				panelLayout.setMargin( false );
				panelOrderItems.setStyleName( "light" );
				window.setContent( panelOrderItems );
				pnlParent.getApplication().getMainWindow().addWindow( window );
			}			
		});
		btMenu.setEnabled( false );
		addComponent( btMenu );
	}

	@Override
	public void changeFocus() {
		// Enables the button exactly when the parent table has a selection.
		if( table.getValue() == null ) {
			btMenu.setEnabled(false);
		}
		else {
			btMenu.setEnabled(true);
		}
	}
}
