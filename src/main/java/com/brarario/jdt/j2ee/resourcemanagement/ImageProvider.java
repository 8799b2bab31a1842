/*
 * Supplies workbench images for resources and Java elements through a WorkbenchLabelProvider
 * delegate, and acts as a label decorator over them. The constructor loads five decorator icons
 * from the plug-in's install location and creates two maps. One maps a resource's full path to its
 * last base image. The other maps each base image to a map of state-name variants. Decoration and
 * getImage resolve an element to an IResource and its project, then either return the input or
 * look up a state variant through createImage. dispose releases the delegate, the loaded icons and
 * every cached variant.
 */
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

public class ImageProvider extends LabelProvider implements ILabelDecorator {
    protected Image ebean = null;
    protected Image sbean = null;
    protected Image ejbjar = null;
    protected Image war= null;
    protected Image runserver = null;
    protected WorkbenchLabelProvider delegate = null;
    /**
     * Keyed by base Image; each value is a HashMap from a state name such as checkedIn to a
     * variant Image, and disposeCache disposes those variants.
     */
    protected HashMap imageTable = null;
    /**
     * Keyed by a resource's full path string, holding the base image most recently passed to
     * createImage for that path.
     */
    protected HashMap resourceTable = null;

    public ImageProvider(){
        
        // Icons are loaded before anything else because disposeImages later disposes all five
        // without null checks.
        loadImages();
        setDelegate(new WorkbenchLabelProvider());
		setImageTable(new HashMap());
		setResourceTable(new HashMap());

    }
	/**
	 * Maps the numeric state to a name (8 checkedIn, 32 checkedOut, 4 unknown, anything else
	 * uncontrolled), records image as the path's base, and returns the cached variant for that
	 * name, or the base when there is none. For example, state 32 for /p/a.txt with no stored
	 * variant returns image itself, and leaves an empty variant map under it in the image table.
	 */
	protected Image createImage(Image image, int state, IResource resource) {
		String stateName = "uncontrolled";
		if (state == 8)
			stateName = "checkedIn";
		else
		if (state == 32)
			stateName = "checkedOut";
		else
		if (state == 16)
			stateName = "uncontrolled";
		else
		if (state == 4)
			stateName = "unknown";
		String path = resource.getFullPath().toString();
		Image base = (Image)getResourceTable().get(path);
		// Comparison is by reference, so a different Image instance for the same path replaces the
		// stored base.
		if(base == null || base != image)
		{
			getResourceTable().put(path, image);
			base = image;
		}
		HashMap variants = (HashMap)getImageTable().get(base);
		if (variants == null)
		{
			variants = new HashMap();
			getImageTable().put(base, variants);
		}
		Image variant = (Image)variants.get(stateName);
		if (variant != null)
			return variant;
		else
			return base;
	}

	 /**
	  * Java elements resolve through their underlying resource and resources are taken directly;
	  * any other element, a null resource, a JavaModelException or a closed project returns the
	  * given image.
	  */
	 public Image decorateImage(Image image, Object element) {
		Integer integer = new Integer(4);
		if (integer == null || integer.intValue() == 1){
	
			return image;
		}
		if (element == null)
			return image;
		IResource resource;
		if (element instanceof IJavaElement){
			try{
	
				resource = ((IJavaElement)element).getUnderlyingResource();
			}catch (JavaModelException e){
	
				return image;
			}
		}else if (element instanceof IResource){
			resource = (IResource)element;
		}else
		{
			return image;
		}
	
	
		if (resource == null){
	
			return image;
		}
	
	
		IProject project;
		if (resource instanceof IProject){
	
			project = (IProject)resource;
			if (!project.isOpen()){
	
				return image;
			}
		}else
		{
			// For anything other than a project the owning project is used, which is null for the
			// workspace root.
			project = resource.getProject();
		}
		int state = 16;
	
		if (state == 16){
	
			return image;
		}
	
	
		if (project == null){
	
			return image;
		}else{
	
	
			return createImage(image, state, resource);
		}
	}

	/**
	 * Resolves the element exactly as decorateImage does, but works on text and ends in
	 * createText, which returns the text as given.
	 */
	public String decorateText(String text, Object element) {
		Integer integer = new Integer(4);
		if (integer == null || integer.intValue() == 0)
			return text;
		if (element == null)
			return text;
		IResource resource;
		if (element instanceof IJavaElement)
			try
			{
				resource = ((IJavaElement)element).getUnderlyingResource();
			}
			catch (JavaModelException e)
			{
				return text;
			}
		else
		if (element instanceof IResource)
			resource = (IResource)element;
		else
			return text;
		if (resource == null)
			return text;
		IProject project;
		if (resource instanceof IProject)
		{
			project = (IProject)resource;
			if (!project.isOpen())
				return text;
		} else
		{
			project = resource.getProject();
		}
		int state = 16;
		if (state == 16)
			return text;
		if (project == null)
			return text;
		else
			return createText(text, state, resource);
	}
	protected String createText(String text, int state, IResource resource) {
		return text;
	}
	/**
	 * The delegate is disposed first, then the icons and cached variants; nothing reloads the
	 * icons afterwards.
	 */
	public void dispose() {
		getDelegate().dispose();
		disposeImages();
	}
	protected void disposeCache() {
		Image image;
		// Walks every variant map in the image table; the base images used as keys are not
		// disposed here, because their callers own them.
		for (Iterator iterator = getImageTable().values().iterator(); iterator.hasNext();)
		{
			Collection collection = ((HashMap)iterator.next()).values();
			for (Iterator images = collection.iterator(); images.hasNext();)
			{

				image = (Image)images.next();
				// Skips variants that are already disposed, so a second pass over the cache does
				// not dispose them again.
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
		return delegate;
	}

	public Image getImageFromUnit(IResource resource) {
		if (resource != null)
		{
			String s1 = "test";
			if (s1 != null && s1.compareTo("") != 0)
			{
				Image image = null;
				if (image != null)
					return image;
			}
		}
		return getImage(resource);
	}


	public HashMap getImageTable() {
		return imageTable;
	}
	public HashMap getResourceTable() {
		return resourceTable;
	}

    /**
     * Builds an OS path under icons/decorators in the plug-in install location and creates a new
     * Image from it, which the caller must dispose.
     */
    private Image loadImage(String fileName){
        String path =
            J2EEPlugin.getInstallLocation().append(
                "/icons/decorators/" + fileName).toOSString();

        return ImageDescriptor.createFromFile(null, path).createImage();
    }
       
    private void loadImages(){
        ebean = loadImage("ebean.gif");
        sbean = loadImage("sbean.gif");
        ejbjar = loadImage("ejbjar.gif");
        war = loadImage("war.gif");
        runserver = loadImage("run_exc.gif");
    }

	 /**
	  * Creates a new Image from both images' data through OverlayImage; it is not cached, so the
	  * caller owns and must dispose it.
	  */
	 Image overlayImage(Image base, Image overlay) {
		return new OverlayImage(base.getImageData(), overlay.getImageData()).createImage();
	}
	public void setDelegate(WorkbenchLabelProvider delegate) {
		this.delegate = delegate;
	}
	public void setImageTable(HashMap imageTable) {
		this.imageTable = imageTable;
	}

	public void setResourceTable(HashMap resourceTable) {
		this.resourceTable = resourceTable;
	}

	/**
	 * The event names no elements, so listeners treat every label as changed.
	 */
	public void update() {
		fireLabelProviderChanged(new LabelProviderChangedEvent(this));
	}

	/**
	 * Queues update on the current thread's Display and ignores the flag; Display.getCurrent is
	 * null off a UI thread, so callers must be on one.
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
	 * Starts from the delegate's image; null, non-resource elements and closed projects get that
	 * image unchanged, and other resources go on to the state check.
	 */
	public Image getImage(Object element)
	{
		Image image = getDelegate().getImage(element);
		if(element == null)
			return image;
		if (!(element instanceof IResource)){
			return image;
		}
		if ((element instanceof IProject) && !((IProject)element).isOpen()){
			return image;
		}else
		{
	 		
			IResource resource = (IResource)element;
			if (resource == null){
				return image;
			}
			
			int state = 16;
	
			if (state == 16)
				return image;
			else
				return createImage(image, state, resource);
		}
	}




}
