/*
 * Decorates workbench labels for folders that a Project recognises as web, EJB or EAR containers.
 * computeAdornmentFlags builds a bit set from J2EEImageDescriptor's constants: the container kind,
 * MODULE, SERVER when the matching Module lists target servers, and a warning or error tick from
 * problem markers. decorateImage turns a non-zero set into a composited image held in a shared
 * ImageDescriptorRegistry. decorateText appends the container kind to the label. The refresh
 * methods look up the decorator instance registered with the workbench and post a label-change
 * event to it on the UI thread.
 */
package com.brarario.jdt.j2ee.resourcemanagement;

import com.brarario.jdt.j2ee.J2EEPlugin;
import com.brarario.jdt.j2ee.core.Module;
import com.brarario.jdt.j2ee.core.Project;

import java.util.List;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.internal.ui.viewsupport.ImageDescriptorRegistry;
import org.eclipse.jdt.internal.ui.viewsupport.ImageImageDescriptor;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

public class J2EEDecorator extends LabelProvider implements ILabelDecorator {
	/**
	 * Shared by every instance and created on the first decorated image; getRegistry is its only
	 * accessor.
	 */
	private static ImageDescriptorRegistry fRegistry= null;
	
	/**
	 * The flag bits of J2EEImageDescriptor, which decodes them when drawing.
	 */
	private static final int ERRORTICK_WARNING= J2EEImageDescriptor.WARNING;
	private static final int ERRORTICK_ERROR= J2EEImageDescriptor.ERROR;
	
	private static final int WEB = J2EEImageDescriptor.WEB;
	private static final int EJB = J2EEImageDescriptor.EJB;
	private static final int EAR = J2EEImageDescriptor.EAR;
	private static final int MODULE = J2EEImageDescriptor.MODULE;
	private static final int SERVER = J2EEImageDescriptor.SERVER;
	
	
	private ImageDescriptorRegistry getRegistry() {
		if (fRegistry == null) {
			fRegistry = new ImageDescriptorRegistry();
		}
		return fRegistry;
	}
	
	public Image decorateImage(Image image, Object element) {
		int adornmentFlags = computeAdornmentFlags(element);
		if (adornmentFlags != 0) {
			ImageImageDescriptor baseImage = new ImageImageDescriptor(image);
			// The incoming image's bounds become the composite size, so the overlays are
			// positioned against its edges.
			Rectangle bounds = image.getBounds();
			return getRegistry().get(new J2EEImageDescriptor(baseImage, adornmentFlags, new Point(bounds.width, bounds.height)));
		}
		return image;
	}

	/**
	 * @see ILabelDecorator#decorateText(String, Object)
	 */
	public String decorateText(String text, Object element) {
		// Checks run in web, EJB, EAR order, so a folder passing several gets the first suffix;
		// non-folders, unrecognised folders and any exception fall through to null.
		if (element instanceof IResource) {
			IResource resource = (IResource) element;

			if (resource.getType() == IResource.FOLDER)
			{
				try {		
					Project proj = Project.findProject(resource.getProject());
					if (proj != null && proj.isValidWebContainer((IFolder)resource))
					{
						return text + " (WEB)";
					} 			
					else if (proj != null && proj.isValidEjbContainer((IFolder)resource)) {
						return text + " (EJB)";					
					}
				

					else if (proj != null && proj.isValidEarContainer((IFolder)resource)) {
						return text + " (EAR)";
					}
				} catch(Exception ex) {					
				}
			}
		}
		// Null tells the decorator manager that no text decoration applies, which is the
		// ILabelDecorator contract.
		return null;
	}
	

	/**
	 * Example: a web container folder whose module has one target server and an error marker below
	 * it gives WEB|MODULE|SERVER|ERROR = 0x01|0x08|0x80|0x40 = 0xC9. Non-folders, unrecognised
	 * folders and any exception give 0.
	 */
	public int computeAdornmentFlags(Object element) {
		if (element instanceof IResource) {
			IResource resource = (IResource) element;
			if (resource.getType()  == IResource.FOLDER)
			{
				try{ 		
					int flags = 0;	
					Project proj = Project.findProject(resource.getProject());
					if (proj != null && proj.isValidWebContainer((IFolder)resource))
					{
						flags = flags | WEB | MODULE;
						// The module is looked up by the folder's simple name, not its path.
						Module mod = proj.findModule(resource.getName());
						if (mod != null && mod.getTargetServers() != null && mod.getTargetServers().size() > 0)
						{
							flags = flags | SERVER;
						}
					} 			
					else if (proj != null && proj.isValidEjbContainer((IFolder)resource)) {
						flags = flags | EJB | MODULE;
						Module mod = proj.findModule(resource.getName());
						if (mod != null && mod.getTargetServers() != null && mod.getTargetServers().size() > 0)
						{
							flags = flags | SERVER;
						}											
					}				

					else if (proj != null && proj.isValidEarContainer((IFolder)resource)) {
						flags = flags | EAR | MODULE;
						
						Module mod = proj.findModule(resource.getName());
						if (mod != null && mod.getTargetServers() != null && mod.getTargetServers().size() > 0)
						{
							flags = flags | SERVER;
						}				
					}
					// Problem markers are searched only for recognised folders.
					if (flags != 0) {
						// DEPTH_INFINITE makes markers on any file under the folder count toward
						// its tick.
						flags |= getErrorTicksFromMarkers(resource, IResource.DEPTH_INFINITE);
					}
					return flags;
				} catch(Exception ex) {}
			}
		}
		return 0;
	} 
	
	/*
	 * Returns the error ticks to use for the given resource.
	 */
	private int getErrorTicksFromMarkers(IResource res, int depth) throws CoreException {
		// Null or inaccessible resources carry no tick, which also keeps findMarkers from being
		// called on them.
		if (res == null || !res.isAccessible()) {
			return 0;
		}
		int info= 0;
		IMarker[] markers= res.findMarkers(IMarker.PROBLEM, true, depth);
		if (markers != null) {
			// The loop stops at the first error, so an error wins over any warning; a marker
			// without a severity reads as -1 and changes nothing.
			for (int i= 0; i < markers.length && info != ERRORTICK_ERROR; i++) {
				IMarker curr= markers[i];
				int priority= curr.getAttribute(IMarker.SEVERITY, -1);
				if (priority == IMarker.SEVERITY_WARNING) {
					info= ERRORTICK_WARNING;
				} else if (priority == IMarker.SEVERITY_ERROR) {
					info= ERRORTICK_ERROR;
				}
			}
		}
		return info;
	}
 
	/**
	 * Asks the workbench decorator manager for the instance registered under this id, which is
	 * null while the decorator is disabled.
	 */
	public static J2EEDecorator getDecorator() {
		return (J2EEDecorator) J2EEPlugin.getDefault().getWorkbench().getDecoratorManager().getLabelDecorator("com.brarario.jdt.j2ee.resourcemanagement.decorator");        
	}

	public boolean checkForNewDecoratorChange(IResource res) {
		return true;
	}

	/**
	 * Fires on the registered instance, not on this, so the listeners of that instance are
	 * notified; an event with no elements refreshes every label.
	 */
	public void refresh() {
		J2EEDecorator decorator = getDecorator();
		if (decorator == null) {
			return;
		}
		decorator.fireLabelEvent(new LabelProviderChangedEvent(decorator));
	}
	
	/**
	 * Both flags are ignored; this behaves like refresh().
	 */
	public void refreshAll(boolean flag, boolean flag1) {
		J2EEDecorator decorator = getDecorator();
		if (decorator == null) {
			return;
		}
		decorator.fireLabelEvent(new LabelProviderChangedEvent(decorator));
 		
	}

	public void refresh(List list)
	{
		J2EEDecorator decorator = getDecorator();
		if (decorator == null)
		{
			return;
		}
 		
		// Only the listed elements are refreshed; list must not be null.
		decorator.fireLabelEvent(new LabelProviderChangedEvent(decorator, list.toArray()));
	}
	
    /**
     * Listeners run later on the UI thread through the default Display, so this can be called from
     * any thread.
     */
    private void fireLabelEvent(final LabelProviderChangedEvent event)
    {
		Display.getDefault().asyncExec(new Runnable() {
	    	  public void run() { 
	    		  fireLabelProviderChanged(event);
	    	  }
	      });
    }
}
