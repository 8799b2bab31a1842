/*
 * Labels TargetServer elements in JFace viewers with the server name and one shared icon, which is
 * freed when the provider is disposed; listeners are ignored and no property change triggers a
 * relabel.
 */
package com.brarario.jdt.j2ee.ui;

import com.brarario.jdt.xml.TargetServer;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;

public class TargetServerLabelProvider implements ILabelProvider
{
	protected final Image fServerIcon = ServerDefinitionsTab.createImage("icons/run_exc.gif", getClass());

	public void addListener( ILabelProviderListener listener )
	{
	}

	public void dispose()
	{
		fServerIcon.dispose();
	}

	public boolean isLabelProperty( Object element, String property )
	{
		return false;
	}

	public void removeListener( ILabelProviderListener listener )
	{
	}

	public Image getImage( Object element )
	{
		return fServerIcon;
	}

	public String getText( Object element )
	{
		// Any element other than a TargetServer fails this cast.
		return ((TargetServer)element).getName();
	}

}
