/*
 * Vaadin button that shows a value as its caption and, when clicked, builds a database panel for a
 * fixed ID through the given tab. It shows that panel in a modal window on the main application
 * window. The constructor registers the click listener, so every click builds a fresh panel and
 * window.
 */
package kz.belderio.admin.panels.components;

import com.vaadin.ui.Button;
import com.vaadin.ui.Window;

import java.io.Serializable;

import kz.belderio.admin.AbstractTab;
import kz.belderio.admin.AdminMain;
import kz.belderio.admin.panels.AbstractDBPanel;

public class RelationButton extends Button implements Serializable
{
	private static final long serialVersionUID = 1593403290856686152L;
	private final AdminMain adminMain;
	private final int ID;
	private final AbstractTab abstractTab;
	private final String sName;
	private String sValue = null;
	private Window window;
	
	public RelationButton(final AdminMain adminMain, int ID, AbstractTab abstractTab, String sName) {
		this.adminMain = adminMain;
		this.ID = ID;
		this.abstractTab = abstractTab;
		this.sName = sName;		
		addListener(new LClick());
	}	
	
	@SuppressWarnings("deprecation")
	protected void setInternalValue(Object newValue) {
		super.setCaption(newValue+"");
		sValue = newValue+"";
	}	

	@Override
	public Boolean getValue() {
		return false;
	}
	
	private class LClick implements ClickListener	{
		private static final long serialVersionUID = 202894149232905560L;
		@Override
		public void buttonClick(ClickEvent event) 
		{	
			// Opens the related panel in a modal window
			AbstractDBPanel<?> panelDefault = abstractTab.build(ID);
			// The window field is replaced on each click, so it refers only to the most recent
			// window.
			window = new Window(sName);
			window.setContent(panelDefault);
			window.setSizeUndefined();
			window.setModal(true);
			window.center();
			adminMain.getMainWindow().addWindow(window);
		}
	}
}
