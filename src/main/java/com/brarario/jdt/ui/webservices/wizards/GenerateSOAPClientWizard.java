/*
 * A one-page wizard that turns the page's options into a WSDLEmitter configuration and runs it.
 * init stores the selection and addPages hands it to the page, so init must come first.
 * performFinish runs the emitter inside a workspace runnable in the wizard's container, then
 * refreshes the output location so generated files appear. Failures are shown in an error dialog
 * and keep the wizard open.
 */
package com.brarario.jdt.ui.webservices.wizards;

import com.brarario.jdt.j2ee.Util;
import com.brarario.jdt.j2ee.core.axis.EmitterOption;
import com.brarario.jdt.j2ee.core.axis.WSDLEmitter;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jdt.internal.ui.actions.WorkbenchRunnableAdapter;
import org.eclipse.jdt.internal.ui.util.ExceptionHandler;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

public class GenerateSOAPClientWizard extends Wizard implements INewWizard
{
	private IStructuredSelection fSelection;
	private IWorkbench fWorkbench;
	private GenerateSOAPClientWizardPage firstPage;
	/**
	 * One emitter serves the whole wizard and is configured again with fresh options on each
	 * finish.
	 */
	private WSDLEmitter emitter = new WSDLEmitter();
	
	public GenerateSOAPClientWizard()
	{
		setDefaultPageImageDescriptor(Util.createImageDescriptor("icons/full/ctool16/soapclient_wizban.jpg"));
	}
	
	public boolean performFinish()
	{
		IWorkspaceRunnable runnable = new IWorkspaceRunnable()
		{
			public void run(IProgressMonitor monitor) throws CoreException, OperationCanceledException
			{				
				try
				{					
					EmitterOption[] options = firstPage.prepareOptions(); 
					// Null options mean the page produced nothing to run. The runnable then ends
					// normally and performFinish still returns true.
					if(options != null){
						emitter.configure(options);
						emitter.run();
						// Refreshing to infinite depth makes the files the emitter wrote under the
						// output location visible in the workspace.
						firstPage.getOutputLoc().getResource().refreshLocal(IResource.DEPTH_INFINITE,new NullProgressMonitor());
					}
				}
				catch (Exception e)
				{
					// Any failure, including a CoreException from the refresh, is rethrown as an error
					// and reported by handleFinishException.
					throw new CoreException(new org.eclipse.core.runtime.Status(org.eclipse.core.runtime.IStatus.ERROR, com.brarario.jdt.j2ee.J2EEPlugin.getPluginId(), 0, String.valueOf(e.getMessage()), e));
				}
			}
		};
		try
		{
			// The runnable runs on the calling thread (fork false) and can be cancelled. A
			// CoreException thrown inside it reaches this method as an InvocationTargetException.
			getContainer().run(false, true, new WorkbenchRunnableAdapter(runnable));
		}
		catch (InvocationTargetException e)
		{
			handleFinishException(getShell(), e);
			// Returning false keeps the wizard open after the error dialog.
			return false;
		}
		catch (InterruptedException e)
		{
			// cancelled
			return false;
		}
		return true;
	}
	
	
	protected void handleFinishException(Shell shell, InvocationTargetException e)
	{
		String title = "SOAP Client Generation Error";  //$NON-NLS-1$ 
		String message = "Could not generate SOAP client";  //$NON-NLS-1$ 
		// Shows the fixed title and message together with the wrapped exception's details.
		ExceptionHandler.handle(e, shell, title, message);
	}
		
	public void init(IWorkbench workbench, IStructuredSelection selection)
	{
		this.fSelection = selection;
		this.fWorkbench = workbench;		
	}

	public void addPages()
	{
		firstPage = new GenerateSOAPClientWizardPage("SoapClientFirstPage");
		firstPage.init(fSelection);
		addPage(firstPage);
	}

	public boolean canFinish()
	{
		// Finish is enabled exactly when the single page reports itself complete.
		return firstPage.isPageComplete();
	}


}
