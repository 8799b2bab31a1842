package com.brarario.jdt.j2ee.resourcemanagement;

import com.brarario.jdt.j2ee.J2EEPlugin;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * Label decorator that keeps the last base image seen for each resource and a table of variant
 * images keyed by base image and state name. Images it loads or caches are released in dispose.
 */
public class ImageProvider extends LabelProvider implements ILabelDecorator {
    protected Image ebean = null;
    protected Image sbean = null;
    protected Image ejbjar = null;
    protected Image war= null;
    protected Image runserver = null;
    protected WorkbenchLabelProvider _flddelegate = null;
    protected HashMap imageTable = null;
    protected HashMap resourceTable = null;

    public ImageProvider(){
        
        loadImages();
        setDelegate(new WorkbenchLabelProvider());
		setImageTable(new HashMap());
		setResourceTable(new HashMap());

    }
	/**
	 * Maps a state code to a state name: 8 checkedIn, 32 checkedOut, 4 unknown, and 16 or any
	 * other code uncontrolled. Returns the variant stored for that state under the base image, or
	 * the base image itself when there is none.
	 */
	protected Image createImage(Image image, int i, IResource iresource) {
		String s = "uncontrolled";
		if (i == 8)
			s = "checkedIn";
		else
		if (i == 32)
			s = "checkedOut";
		else
		if (i == 16)
			s = "uncontrolled";
		else
		if (i == 4)
			s = "unknown";
		// The workspace full path is the key, so each resource remembers only the latest base
		// image passed for it; a different image replaces the entry.
		String s1 = iresource.getFullPath().toString();
		Image image1 = (Image)getResourceTable().get(s1);
		if(image1 == null || image1 != image)
		{
			getResourceTable().put(s1, image);
			image1 = image;
		}
		// A variant map is created on first use so that disposeCache reaches every base image that
		// has been seen.
		HashMap hashmap = (HashMap)getImageTable().get(image1);
		if (hashmap == null)
		{
			hashmap = new HashMap();
			getImageTable().put(image1, hashmap);
		}
		Image image2 = (Image)hashmap.get(s);
		if (image2 != null)
			return image2;
		else
			return image1;
	}

	 public Image decorateImage(Image image, Object obj) {
		 Object alist = null;
		 Object alist1 = null;
		 Object obj1 = obj;
	
		Integer integer = new Integer(4);
		if (integer == null || integer.intValue() == 1){
	
			return image;
		}
		if (obj1 == null)
			return image;
		IResource iresource;
		if (obj1 instanceof IJavaElement){
			try{
	
				// Java elements are resolved to their workspace resource. A model failure or a
				// missing resource leaves the image unchanged.
				iresource = ((IJavaElement)obj1).getUnderlyingResource();
			}catch (JavaModelException javamodelexception){
	
				return image;
			}
		}else if (obj1 instanceof IResource){
			iresource = (IResource)obj1;
		}else
		{
			return image;
		}
	
	
		if (iresource == null){
	
			return image;
		}
	
	
		IProject iproject;
		if (iresource instanceof IProject){
	
			iproject = (IProject)iresource;
			// Closed projects are never decorated.
			if (!iproject.isOpen()){
	
				return image;
			}
		}else
		{
			iproject = iresource.getProject();
		}
		int i = 16;
	
		if (i == 16){
	
			return image;
		}
	
	
		if (iproject == null){
	
			return image;
		}else{
	
	
			return createImage(image, i, iresource);
		}
	}

	public String decorateText(String s, Object obj) {
		Object alist = null;
		Object alist1 = null;
		Object obj1 = obj;
		Integer integer = new Integer(4);
		if (integer == null || integer.intValue() == 0)
			return s;
		if (obj1 == null)
			return s;
		IResource iresource;
		if (obj1 instanceof IJavaElement)
			try
			{
				iresource = ((IJavaElement)obj1).getUnderlyingResource();
			}
			catch (JavaModelException javamodelexception)
			{
				return s;
			}
		else
		if (obj1 instanceof IResource)
			iresource = (IResource)obj1;
		else
			return s;
		if (iresource == null)
			return s;
		IProject iproject;
		if (iresource instanceof IProject)
		{
			iproject = (IProject)iresource;
			if (!iproject.isOpen())
				return s;
		} else
		{
			iproject = iresource.getProject();
		}
		int i = 16;
		if (i == 16)
			return s;
		if (iproject == null)
			return s;
		else
			return createText(s, i, iresource);
	}
	protected String createText(String s, int i, IResource iresource) {
		return s;
	}
	/**
	 * Disposes the delegate first, then the five loaded icons and every cached variant.
	 */
	public void dispose() {
		getDelegate().dispose();
		disposeImages();
	}
	/**
	 * Images that are already disposed are skipped, so an image shared by two variant maps is
	 * disposed only once.
	 */
	protected void disposeCache() {
		Image image;
		for (Iterator iterator = getImageTable().values().iterator(); iterator.hasNext();)
		{
			Collection collection = ((HashMap)iterator.next()).values();
			for (Iterator iterator1 = collection.iterator(); iterator1.hasNext();)
			{

				image = (Image)iterator1.next();
				if (!image.isDisposed()){
					image.dispose();
				}
			}
		}
	}
	protected void disposeImages() {
		ebean.dispose();
		sbean.dispose();
		ejbjar.dispose();
		war.dispose();
		runserver.dispose();
       
		disposeCache();
	}



	public WorkbenchLabelProvider getDelegate() {
		return _flddelegate;
	}

	public Image getImageFromUnit(IResource iresource) {
		if (iresource != null)
		{
			String s1 = "test";
			if (s1 != null && s1.compareTo("") != 0)
			{
				Image image = null;
				if (image != null)
					return image;
			}
		}
		return getImage(iresource);
	}


	public HashMap getImageTable() {
		return imageTable;
	}
	public HashMap getResourceTable() {
		return resourceTable;
	}

    /**
     * Icons are read from the decorators folder under the plugin install location. This provider
     * owns the image and releases it in disposeImages.
     */
    private Image loadImage(String fileName){
        String s;
        s =
            J2EEPlugin.getInstallLocation().append(
                "/icons/decorators/" + fileName).toOSString();

        ImageDescriptor id = ImageDescriptor.createFromFile(null, s);
        return id.createImage();
    }
       
    private void loadImages(){
        ebean = loadImage("ebean.gif");
        sbean = loadImage("sbean.gif");
        ejbjar = loadImage("ejbjar.gif");
        war = loadImage("war.gif");
        runserver = loadImage("run_exc.gif");
    }

	 Image overlayImage(Image image, Image image1) {
		OverlayImage overlayimage = new OverlayImage(image.getImageData(), image1.getImageData());
		return overlayimage.createImage();
	}
	public void setDelegate(WorkbenchLabelProvider workbenchlabelprovider) {
		_flddelegate = workbenchlabelprovider;
	}
	public void setImageTable(HashMap hashmap) {
		imageTable = hashmap;
	}

	public void setResourceTable(HashMap hashmap) {
		resourceTable = hashmap;
	}

	public void update() {
		fireLabelProviderChanged(new LabelProviderChangedEvent(this));
	}

	/**
	 * Defers update to the UI thread. Display.getCurrent is null off the UI thread, so this must
	 * be called from the UI thread.
	 */
	public void update(boolean flag) {
		Display.getCurrent().asyncExec( new Runnable()
		{
			public void run(){
				update();
			}
	});
	}
	/**
	 * Starts from the workbench image. Null, non-resource objects and closed projects always get
	 * the plain delegate image.
	 */
	public Image getImage(Object obj)
	{
		Object obj1 = obj;
	
		Image image0 = getDelegate().getImage(obj1);
		if(obj1 == null)
			return image0;
		if (!(obj1 instanceof IResource)){
			return image0;
		}
		if ((obj1 instanceof IProject) && !((IProject)obj1).isOpen()){
			return image0;
		}else
		{
	 		
			IResource iresource = (IResource)obj1;
			if (iresource == null){
				return image0;
			}
			
			int i = 16;
	
			if (i == 16)
				return image0;
			else
				return createImage(image0, i, iresource);
		}
	}




}
