package com.brarario.jdt.j2ee.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

/**
 * This class could be used to layout the tab items inside a tab folder.
 * <p>
 * In the case where the hintWidth and hintHeight are set to SWT.DEFAULT
 * this class will return the maximum size of all the children.
 * <p>
 * This layout covers the client area of the parent so the tab area
 * is not covered.
 */
public class TabFolderLayout extends Layout
{

	/**
	 * When both hints are given they are returned unchanged. Otherwise each open dimension is the
	 * largest preferred size among the children; e.g. children of 100x40 and 60x80 give 100x80.
	 */
	protected Point computeSize(Composite tabFolder, int wHint, int hHint, boolean flushCache)
	{
		//support for SWT.DEFAULT
		if (wHint!=SWT.DEFAULT && hHint!=SWT.DEFAULT)
			return new Point(wHint,hHint);
				
		//calculates max size of children
		Control children[] = tabFolder.getChildren();
		int width=0, height=0;
		
		for (int i=0;i<children.length;i++)
		{
			Point size = children[i].computeSize(SWT.DEFAULT,SWT.DEFAULT,flushCache);
			width = Math.max(width,size.x);
			height = Math.max(height,size.y);			
		}
		
		//support for SWT.DEFAULT
		if (wHint!=SWT.DEFAULT)
			width=wHint;
		
		if (hHint!=SWT.DEFAULT)
			height=hHint;
			
		return new Point(width,height);
	}

	/**
	 * Every child is placed over the full client area, so all tab pages share the same bounds.
	 */
	protected void layout(Composite tabFolder, boolean flushCache)
	{
		//size each child to the available client area
		Rectangle clientArea = tabFolder.getClientArea();
		Control children[] = tabFolder.getChildren();
		
		for (int i=0;i<children.length;i++)
			children[i].setBounds(clientArea);	
	}

}
