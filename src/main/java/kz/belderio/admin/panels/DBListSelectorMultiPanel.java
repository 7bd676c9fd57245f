/*
 * Dialog content for picking several records from a list built by a tab and storing their IDs in a
 * field of a parent record. The constructor embeds the tab's list panel with multi-select turned
 * on, then adds a centered OK/Cancel row. OK collects the selection, assigns it to the given
 * reflected field, saves the parent record and closes the window. Cancel only closes the window
 * and leaves the record unchanged.
 */
package kz.belderio.admin.panels;

import com.vaadin.ui.Button;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Window;

import java.io.Serializable;
import java.lang.reflect.Field;

import kz.belderio.admin.AbstractTab;
import kz.belderio.admin.AdminMain;
import kz.belderio.db.MongoService;
import kz.belderio.db.model.MAbstractEditableDataElement;

public class DBListSelectorMultiPanel extends AbstractPanel implements Serializable

{
	private static final long serialVersionUID = -6150508871119562229L;

	private final Button BT_OK = new Button("Выбрать");
	private final Button BT_CANCEL = new Button("Отменить");
	
	public final DBListPanel<?> panel;

	
	public DBListSelectorMultiPanel(final AdminMain application, AbstractTab abstractTab, final Window window, final MAbstractEditableDataElement mongoParentRecord, final Field field)
	{
		panel = abstractTab.build();
		addComponent(panel);
		
		panel.table.setMultiSelect(true);
		
		HorizontalLayout layH = new HorizontalLayout();
		layH.setWidth("100%");
		Label lbSpaceLeft = new Label(" ");
		layH.addComponent(lbSpaceLeft);

		BT_OK.setWidth("200px");
		BT_OK.addListener(new Button.ClickListener()
		{
			private static final long serialVersionUID = 8435830261718609762L;

			public void buttonClick(Button.ClickEvent event)
			{
				// This must run before the assignment so that setSelectedIDes holds the current
				// selection.
				panel.grabSelectedIDes();
				
				try
				{
					// The field's type must accept setSelectedIDes. A type mismatch or an
					// inaccessible field is rethrown as Error, so nothing is saved and the window
					// stays open.
					field.set(mongoParentRecord, panel.setSelectedIDes);
				} catch (Throwable e)
				{
					throw new Error(e);
				}
				MongoService.save(mongoParentRecord);
				application.getMainWindow().removeWindow(window);				
			}
		});
		layH.addComponent(BT_OK);
		layH.addComponent(sizeX(10));

		BT_CANCEL.setWidth("200px");
		BT_CANCEL.addListener(new Button.ClickListener()
		{
			private static final long serialVersionUID = -8962051675512645746L;

			public void buttonClick(Button.ClickEvent event)
			{
				application.getMainWindow().removeWindow(window);				
			}
		});
		layH.addComponent(BT_CANCEL);

		
		Label lbSpaceRight = new Label(" ");
		layH.addComponent(lbSpaceRight);
		
		// Equal expand ratios on the two blank labels split the spare width evenly, which centers
		// the buttons.
		layH.setExpandRatio(lbSpaceLeft, 20f);
		layH.setExpandRatio(lbSpaceRight, 20f);
		
		addComponent(layH);	
		addComponent(sizeY(5));

	}
}
