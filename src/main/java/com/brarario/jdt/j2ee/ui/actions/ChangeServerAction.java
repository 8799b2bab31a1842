/*
 * Opens the wizard for changing a module's target server. It is enabled for a single folder that
 * the project accepts as a web, EJB or EAR container, and run passes that folder's module from the
 * project's container map to the wizard.
 */
package com.brarario.jdt.j2ee.ui.actions;

import com.brarario.jdt.j2ee.J2EEPlugin;
import com.brarario.jdt.j2ee.core.Module;
import com.brarario.jdt.j2ee.core.Project;
import com.brarario.jdt.j2ee.ui.wizards.WizardChangeTargetServer;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.jdt.internal.ui.JavaPlugin;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.WizardDialog;

public class ChangeServerAction extends J2EEAction
{
	protected boolean isEnabled() throws Exception
	{
		IResource[] selectedResources = getSelectedResources();
		if(selectedResources.length!=1)
			return false;	
		
		IResource resource = selectedResources[0];
				
		if (resource.getType()!=IResource.FOLDER) return false;
		
		Project proj = Project.findProject(resource.getProject());
		if (proj!=null && (proj.isValidWebContainer((IFolder)resource) || proj.isValidEjbContainer((IFolder)resource) || proj.isValidEarContainer((IFolder)resource)))
			return true;
		
		return false;		
	}		
	
	public void run(IAction action)
	{
		final IFolder container = (IFolder)getSelectedResources()[0];
				
		Project proj=Project.findProject(container.getProject());	
		
		// A folder with no entry in the map gives null, and then no wizard opens.
		Module module = (Module)proj.getContainers().get(container);
			
		if (module!=null)
		{					
			try
			{
				WizardChangeTargetServer wizard = new WizardChangeTargetServer();
				wizard.setSelectedModule(module);
				WizardDialog dialog = new WizardDialog( JavaPlugin.getActiveWorkbenchShell(), wizard );
				dialog.open();					
			}
			catch (Exception e)
			{
				MessageDialog.openError(getShell(), "Error", "Unable to change the targeted.");
				J2EEPlugin.log(e);
			}				
		}
	}	

}
