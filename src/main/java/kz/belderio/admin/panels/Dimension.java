/*
 * Immutable width/height pair with factories that size dialogs relative to the application's main
 * window. Each factory truncates the main window's float width and height to int before scaling.
 */
package kz.belderio.admin.panels;

import com.vaadin.Application;

import java.io.Serializable;

public class Dimension implements Serializable
{
	private static final long serialVersionUID = -8489880506316386655L;
	public final int iWidth;
	public final int iHeight;
	public Dimension(int iWidth, int iHeight)
	{
		this.iWidth = iWidth;
		this.iHeight = iHeight;
	}
	public static Dimension getFull (Application application)
	{
		int iHeight, iWidth;
		iHeight = (int)application.getMainWindow().getHeight();
		iWidth = (int) application.getMainWindow().getWidth();
		return new Dimension(iWidth,iHeight);
	}
	public static Dimension get80 (Application application)
	{
		Dimension dim = getFull (application);
		// Multiplying before dividing keeps the 80% exact in integer math. For example, a 1280x800
		// window gives 1024x640.
		return new Dimension(dim.iWidth*8/10,dim.iHeight*8/10);
	}	
	public static Dimension get50 (Application application)
	{
		Dimension dim = getFull (application);
		return new Dimension(dim.iWidth/2,dim.iHeight/2);
	}	
	
	
}
