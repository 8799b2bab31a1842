/*
 * Opens the wizard for creating a new EJB, enabled only when the single selected resource is a
 * folder that Util treats as a Java package; the wizard receives the current selection.
 */
package com.brarario.jdt.j2ee.ui.actions;

import com.brarario.jdt.j2ee.Util;
import com.brarario.jdt.j2ee.ui.wizards.CreateEJBWizard;

import org.eclipse.core.resources.IResource;
import org.eclipse.jdt.internal.ui.JavaPlugin;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.wizard.WizardDialog;

public class AddNewEJBAction extends J2EEAction
{
	protected boolean isEnabled() throws Exception
	{
		IResource[] selectedResources = getSelectedResources();
		if(selectedResources.length!=1)
			return false;	
		
		IResource resource = selectedResources[0];
				
		// The type check runs first, so Util.isJavaPackage only sees folders.
		if (resource.getType()!=IResource.FOLDER) return false;
		
		return Util.isJavaPackage(resource);		
	}
	
	public void run(IAction action)
	{
		CreateEJBWizard wiz = new CreateEJBWizard();
		wiz.init(JavaPlugin.getDefault().getWorkbench(), getSelection());
		WizardDialog dialog = new WizardDialog( JavaPlugin.getActiveWorkbenchShell(), wiz );
		dialog.open();
	}
}
