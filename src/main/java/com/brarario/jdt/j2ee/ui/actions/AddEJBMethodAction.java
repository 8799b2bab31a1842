/*
 * Opens the wizard for adding a business method to an EJB, enabled only when exactly one resource
 * is selected and Util accepts it as an EJB class.
 */
package com.brarario.jdt.j2ee.ui.actions;

import com.brarario.jdt.j2ee.J2EEPlugin;
import com.brarario.jdt.j2ee.Util;
import com.brarario.jdt.j2ee.ui.wizards.CreateEJBBusinessMethodWizard;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.internal.ui.JavaPlugin;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.wizard.WizardDialog;

public class AddEJBMethodAction extends J2EEAction
{
	protected boolean isEnabled() throws Exception
	{
		IResource[] selectedResources = getSelectedResources();
		if(selectedResources.length!=1)
			return false;	
		
		return Util.isEJBClass(selectedResources[0]);				
	}
	
	public void run(IAction action)
	{
		// isEnabled has already limited the selection to one resource, which is cast to a file
		// here.
		IFile file = (IFile)getSelectedResources()[0];
		
		try
		{
			ICompilationUnit unit = (ICompilationUnit)JavaCore.create(file);
				
			if (unit!=null)
			{
				// The wizard targets the first type in the compilation unit.
				IType type = unit.getAllTypes()[0];
				CreateEJBBusinessMethodWizard wizard = new CreateEJBBusinessMethodWizard();
				wizard.init(JavaPlugin.getDefault().getWorkbench(), type);
				WizardDialog dialog = new WizardDialog(JavaPlugin.getActiveWorkbenchShell(), wizard);
				dialog.open();						
			}
		}
		catch (JavaModelException e)
		{
			// Model errors are logged and no dialog opens.
			J2EEPlugin.log(e);
		}
	}	

}
