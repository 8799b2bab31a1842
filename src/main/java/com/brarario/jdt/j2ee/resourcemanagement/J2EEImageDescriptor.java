/*
 * Describes a composite icon: a base image plus overlay marks chosen by a flag bit set, drawn at a
 * fixed size. drawCompositeImage paints the base at the origin and then adds the marks. For each
 * of the WEB, EJB and EAR bits it draws a module mark at the top right. For SERVER it draws a
 * server mark at the bottom right, and error and warning marks go along the bottom left. equals
 * and hashCode cover base, flags and size, so equal descriptors can share one cached image.
 */
package com.brarario.jdt.j2ee.resourcemanagement;

import com.brarario.jdt.j2ee.Util;

import org.eclipse.jdt.internal.ui.JavaPluginImages;
import org.eclipse.jface.resource.CompositeImageDescriptor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.core.runtime.Assert;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;

public class J2EEImageDescriptor extends CompositeImageDescriptor {
	
	public static final ImageDescriptor WEBOVERLAY = Util.createImageDescriptor("icons/web_co.gif");
	public static final ImageDescriptor EJBOVERLAY = Util.createImageDescriptor("icons/ejb_co.gif");
	public static final ImageDescriptor EAROVERLAY = Util.createImageDescriptor("icons/ear_co.gif");	
	public static final ImageDescriptor MODULEOVERLAY = Util.createImageDescriptor("icons/module_co.gif");
    public static final ImageDescriptor SERVEROVERLAY = Util.createImageDescriptor("icons/server_co.gif");
    

	
	/**
	 * Each flag is a single bit, so combinations are ORed into one int and tested with &.
	 */
	public static final int WEB						= 0x0001;
	public static final int EJB	= 0x0002;
	public static final int EAR = 0x0004;
	public static final int MODULE = 0x0008;
	public static final int WARNING = 0x0020;
	public static final int ERROR = 0x0040;
	
	public static final int SERVER = 0x0080;
		
	private ImageDescriptor fBaseImage;
	private int fFlags;
	private Point fSize;
		
	/**
	 * Base and size must be non-null and flags non-negative; Assert throws an
	 * AssertionFailedException otherwise.
	 */
	public J2EEImageDescriptor(ImageDescriptor baseImage, int flags, Point size) {
		fBaseImage= baseImage;
		Assert.isNotNull(fBaseImage);
		fFlags= flags;
		Assert.isTrue(fFlags >= 0);
		fSize= size;
		Assert.isNotNull(fSize);
	}

	public void setAdornments(int adornments) {
		Assert.isTrue(adornments >= 0);
		fFlags= adornments;
	}
	
	public int getAdronments() {
		return fFlags;
	}
	
	
	public void setImageSize(Point size) {
		Assert.isNotNull(size);
		Assert.isTrue(size.x >= 0 && size.y >= 0);
		fSize= size;
	}
	
	public Point getImageSize() {
		// Returns a copy, so callers cannot alter the stored size; getSize hands back the stored
		// Point itself.
		return new Point(fSize.x, fSize.y);
	}
	
	/*
	 * @see CompositeImageDescriptor#getSize
	 */
	protected Point getSize() {
		return fSize;
	}
	/*
	 * @see Object#equals(Object)
	 */
	public boolean equals(Object object) {
		// Compares exact classes, so a subclass instance is never equal.
		if (object == null || !J2EEImageDescriptor.class.equals(object.getClass())) {
			return false;
		}
			
		J2EEImageDescriptor other= (J2EEImageDescriptor)object;
		return (fBaseImage.equals(other.fBaseImage)
					&& fFlags == other.fFlags
					&& fSize.equals(other.fSize));
	}
	
	/*
	 * @see Object#hashCode()
	 */
	public int hashCode() {
		// ORing the three parts keeps the hashes of equal descriptors equal, as equals requires.
		return fBaseImage.hashCode() | fFlags | fSize.hashCode();
	}
 
	
	protected void drawCompositeImage(int width, int height) {		
		ImageData bg= fBaseImage.getImageData();
		if (bg == null) {
			// CompositeImageDescriptor's DEFAULT_IMAGE_DATA is drawn when the base yields no data.
			bg= DEFAULT_IMAGE_DATA;
		}
		 
		drawImage(bg , 0 , 0);
 
		// Overlays are drawn after the base so they paint on top of it.
		drawTopRight();
		drawBottomRight();
		drawBottomLeft();		
	}
	
	private void drawTopRight() {
		Point size= getSize();
		// Marks go right to left, each shifting x left by its own width; with WEB and EJB set,
		// 7-pixel marks on a 16-wide image land at x 9 and x 2.
		int x= size.x;
		int y= 0;
		ImageData data;
		if ((fFlags & WEB) != 0) {
			data= MODULEOVERLAY.getImageData();
			x-= data.width; 
			drawImage(data, x, y);
		} 
		if ((fFlags & EJB) != 0) {
			data= MODULEOVERLAY.getImageData();
			x-= data.width; 
			drawImage(data, x, y);
		}
		if ((fFlags & EAR) != 0) {
			data= MODULEOVERLAY.getImageData();
			x-= data.width; 
			drawImage(data, x, y);
		}	
	}	
	
	private void drawBottomRight() {
		Point size= getSize();
		int x= size.x;
		int y= size.y;
		ImageData data;
		if ((fFlags & SERVER) != 0) {
			data= SERVEROVERLAY.getImageData(); 
			// Offsetting by the mark's own size puts its bottom-right corner on the image's
			// bottom-right corner.
			drawImage(data, x - data.width, y - data.height);
		}			
	}
	
	private void drawBottomLeft() {
		Point size= getSize();
		int x= 0;
		int y= size.y;
		ImageData data;
		// Error is drawn at the left edge and warning to its right; J2EEDecorator sets at most one
		// of the two bits.
		if ((fFlags & ERROR) != 0) {
			data= JavaPluginImages.DESC_OVR_ERROR.getImageData();
			drawImage(data, x, y - data.height);
			x+= data.width;
		}
		if ((fFlags & WARNING) != 0) {
			data= JavaPluginImages.DESC_OVR_WARNING.getImageData();
			drawImage(data, x, y - data.height);
			x+= data.width;
		}			
	}
}
