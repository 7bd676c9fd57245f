/*
 * Adds a "Карта" button to a list panel that shows the selected row's coordinates in an embedded
 * Google Maps frame. The row's value in column sColumn is read as "latitude,longitude" text. It is
 * parsed into two doubles, which go into the map's ll parameter, and a green cross marks the
 * frame's centre. changeFocus enables the button only when that column holds a non-empty value.
 */
package kz.belderio.admin.panel_extensions;

import com.vaadin.terminal.UserError;
import com.vaadin.ui.AbstractLayout;
import com.vaadin.ui.Button;
import com.vaadin.ui.Label;
import com.vaadin.ui.Table;
import com.vaadin.ui.Window;

import java.io.Serializable;

import kz.belderio.admin.panels.DBListPanel;

public class ExtraPanelGoogleMap extends AbstractExtendedPanel implements Serializable {
	private static final long serialVersionUID = 711754256190346567L;
	
	private Table table;
	/**
	 * Column whose string value holds the coordinates.
	 */
	private String sColumn;
	private Button button = new Button("Карта");
				
	public ExtraPanelGoogleMap(DBListPanel<?> panel, String sColumn) {
		this.table = panel.table;
		this.sColumn = sColumn;
		AbstractLayout panelLayout = (AbstractLayout)getContent();
		panelLayout.setMargin(false);
		this.button.setEnabled(false);
		this.button.addListener(new ClickMap());
		this.addComponent(button);
	}

	private class ClickMap implements Button.ClickListener {	
		private static final long serialVersionUID = 7787296644371759307L;

		@Override
		public void buttonClick(Button.ClickEvent event) {
			try {
				double latitude, longitude;
				Object rowSelected = table.getValue();
				String sCoordinates = (String)table.getContainerProperty(rowSelected, sColumn).getValue();
				// "43.25, 76.95" splits into "43.25" and " 76.95", which are trimmed and parsed to
				// latitude 43.25 and longitude 76.95; without a comma the second index throws,
				// which the catch below handles.
				String[] arrstrCoordinates = sCoordinates.split(",");
				latitude = Double.parseDouble(arrstrCoordinates[0].trim());
				longitude = Double.parseDouble(arrstrCoordinates[1].trim());
				Label label = new Label("<iframe width=\"900\" height=\"600\" frameborder=\"0\" scrolling=\"no\" marginheight=\"0\" marginwidth=\"0\" " +
						"src=\"http://maps.google.com/?t=h&amp;ie=UTF8&amp;ll="+latitude+","+longitude+"&amp;spn=0.240329,0.583649&amp;z=10&amp;output=embed\"></iframe><br />" +
						"<small><a href=\"http://maps.google.com/?t=h&amp;ie=UTF8&amp;ll="+latitude+","+longitude+
						"&amp;spn=0.240329,0.583649&amp;z=10&amp;source=embed\" style=\"color:#0000FF;text-align:left\">Enlaged Map</a></small>", Label.CONTENT_RAW);
				// Placed at 450,300 px, half of the 900 by 600 frame, so the cross marks the
				// centre where the coordinates lie.
				Label lbCross = new Label("<div style=\"position:absolute;left:450px;top:300px;font-size:50px;\"><font color=\"#00FF00\">+</font></div>", Label.CONTENT_RAW);
				final Window windowMap = new Window("MAP");
				windowMap.setWidth("940px");
				windowMap.setHeight("700px");
				windowMap.setClosable(true);
				windowMap.setResizable(false);
				windowMap.addComponent(label);
				windowMap.addComponent(lbCross);
				table.getApplication().getMainWindow().addWindow(windowMap);
			} catch (Exception e) {
				button.setComponentError(new UserError("Координаты должны быть в формате: долгота,широта"));
			}
		}
	}
	
	/** 
	 * Вызывается при выборе строки из списка, когда фокус переходит на панель <br/> 
	 */
	@Override
	public void changeFocus() {
		// Clears the marker left by a failed click on an earlier row.
		button.setComponentError(null);
		try {
			// Concatenating with "" turns a null value into the text "null", which counts as
			// non-empty; any exception while reading leaves the button disabled.
			String sValue = ""+table.getContainerProperty(table.getValue(), sColumn).getValue();
			if (!"".equals(sValue)) {
				button.setEnabled(true);
				return;
			}
		} catch (Exception ignore) {}
		button.setEnabled(false);
	}

}
