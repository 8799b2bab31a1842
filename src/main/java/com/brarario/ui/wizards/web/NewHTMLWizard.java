/*
 * Creates an HTML file through a single page. It then opens the file in an editor and, if the
 * active part can reveal a selection, selects the file there. init must run before addPages and
 * performFinish, because the page is built with the stored selection and finishing uses the stored
 * workbench.
 */
package com.brarario.ui.wizards.web;

import com.brarario.jdt.j2ee.Util;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.internal.dialogs.DialogUtil;
import org.eclipse.ui.part.ISetSelectionTarget;

public class NewHTMLWizard extends Wizard implements INewWizard
{
	private NewHTMLWizardPage pageOne=null;
	private IStructuredSelection selection=null;
	private IWorkbench workbench=null;
	public NewHTMLWizard()
	{		
		setNeedsProgressMonitor(true);
		setDefaultPageImageDescriptor(Util.createImageDescriptor("icons/newHTML.gif"));				
	}
	public void init(IWorkbench workbench, IStructuredSelection selection)
	{
		this.selection=selection;
		this.workbench=workbench;
	}
	public boolean performFinish()
	{
		// finish may append the .html extension before validating. False keeps the wizard open.
		if (!pageOne.finish())
			return false;
		final IFile file = pageOne.createNewFile();
		if (file == null)
			return false;
		final IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
		try 
		{
			IWorkbenchPage activePage = window.getActivePage();
			if (activePage != null)
			{
				final IWorkbenchPart focusPart = activePage.getActivePart();
				if (focusPart instanceof ISetSelectionTarget)
				{
					// asyncExec runs the reveal later on the UI thread, after performFinish has
					// returned.
					getShell().getDisplay().asyncExec(new Runnable()
					{
						public void run()
						{
							ISelection selection = new StructuredSelection(file);
							((ISetSelectionTarget)focusPart).selectReveal(selection);
						}
					} );									
				}
				if (activePage!=null)
					IDE.openEditor(activePage, file,true);
			}
		}
		catch (PartInitException e)
		{
			// A failure to open the editor is reported in a dialog, but performFinish still
			// returns true, so the wizard closes with the file already created.
			DialogUtil.openError(window.getShell(), "Error opening editor", e.getMessage(),e);
		}
		return true;
	}
	public void addPages()
	{
		super.addPages();
		pageOne = new NewHTMLWizardPage(NewHTMLWizardPage.PAGE_NAME,selection);
		addPage(pageOne);
	}
}
