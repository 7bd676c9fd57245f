/*
 * Base Vaadin panel with helpers for fixed-size spacer labels and for image thumbnails that open
 * through a page script. Spacers are XHTML labels holding a non-breaking space, sized in pixels.
 * Image markup prefixes the file name with the server image URL.
 */
package kz.belderio.admin.panels;

import com.vaadin.ui.Label;
import com.vaadin.ui.Panel;

import java.io.Serializable;

import kz.belderio.constants.ServerConstants;

public class AbstractPanel extends Panel implements Serializable
{
	private static final long serialVersionUID = 8694959109084291035L;
	
	public static Label sizeY ( final int iSize )
	{
		return sizeY(iSize,null);
	}
	
	public static Label sizeY ( final int iSize, String sStyleName )
	{
		// The non-breaking space keeps the label from collapsing, so the pixel size takes effect.
		Label szY = new Label("&nbsp;", Label.CONTENT_XHTML);
		szY.setHeight(iSize+"px");
		if ( sStyleName != null)szY.setStyleName(sStyleName);
		return szY;
	}	
	
	public Label sizeX ( final int iSize )
	{
		Label szX = new Label("&nbsp;", Label.CONTENT_XHTML);
		szX.setWidth(iSize+"px");
		return szX;
	}
	
	protected Label image2ClickableLabel(final String sFileName, final int iHeight)
	{
		return new Label(image2ClickableText ( sFileName, iHeight), Label.CONTENT_XHTML);
	}
	
	protected String image2ClickableText(final String sFileName, final int iHeight)
	{
		// A click passes the full image URL to the page-level __drawImage function. The img height
		// is fixed in pixels, and the browser scales the width to match.
		return "<a href=\"javascript:__drawImage('"+ServerConstants.getImageURL() + sFileName+"')\"><img height=\""+iHeight+"\" src=\""+ServerConstants.getImageURL() + sFileName+"\"/></a>";
	}
	
}
