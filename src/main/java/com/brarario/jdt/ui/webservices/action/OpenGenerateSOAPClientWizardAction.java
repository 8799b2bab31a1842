/*
 * Action enabled only for a single selected resource with the wsdl extension. It opens the SOAP
 * client generation wizard in a modal dialog on the active window's shell.
 */
package com.brarario.jdt.ui.webservices.action;

import com.brarario.jdt.j2ee.J2EEPlugin;
import com.brarario.jdt.j2ee.ui.actions.J2EEAction;
import com.brarario.jdt.ui.webservices.wizards.GenerateSOAPClientWizard;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IWorkbench;

public class OpenGenerateSOAPClientWizardAction extends J2EEAction
{
	protected boolean isEnabled() throws Exception
	{
		IResource selectedResources[] = getSelectedResources();
		// Selecting more than one resource disables the action.
		if(selectedResources.length > 1)
			return false;
		// The comparison is case-sensitive, so an uppercase extension leaves the action disabled.
		if(selectedResources[0].getFileExtension().equals("wsdl"))
			return true;
		return false;
		
	}
	public void run(IAction action)
	{
		GenerateSOAPClientWizard wizard = new GenerateSOAPClientWizard();
		// init must run before the dialog opens, because the wizard's addPages passes this
		// selection to its page.
		wizard.init(getWorkbench(), selection);
		WizardDialog dialog = new WizardDialog(getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);							
		dialog.open();
	}
	
	private IWorkbench getWorkbench()
	{
		return J2EEPlugin.getDefault().getWorkbench();
	}

}
