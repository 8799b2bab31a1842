package com.brarario.jdt.j2ee.resourcemanagement;

import org.eclipse.jface.resource.CompositeImageDescriptor;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;

/**
 * An image of the base image's size with the overlay drawn over its top-left corner.
 */
public class OverlayImage extends CompositeImageDescriptor
{
	private ImageData base;
	private ImageData overlay;

	public OverlayImage(ImageData base, ImageData overlay)
	{
		this.base = base;
		this.overlay = overlay;
	}

	protected void drawCompositeImage(int width, int height)
	{
		drawImage(base, 0, 0);
		drawImage(overlay, 0, 0);
	}

	protected Point getSize()
	{
		return new Point(base.width, base.height);
	}
}
