/*
 * Wizard that adds an EAR module to the project of the current selection. init takes the project
 * from the first selected element and, when that element is a folder, also its project-relative
 * path. addPages passes that folder to the EAR page as the proposed base folder. performFinish has
 * the page create the modules in the Java project from getProjectContainer, then calls
 * Project.getWorkspaceProjects again.
 */
package com.brarario.jdt.j2ee.ui.wizards;

import com.brarario.jdt.j2ee.J2EEPlugin;
import com.brarario.jdt.j2ee.core.Project;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.wizards.newresource.BasicNewResourceWizard;

/**
 * Creates an EAR module in the selected project. A selected folder becomes the proposed base
 * folder of the EAR container.
 */
public class EarWizard extends BasicNewResourceWizard implements IModuleWizard {
	private WizardInsertEarPage fEarPage;
	private IProject selectedProject;
	/**
	 * Stays empty unless the first selected element is a folder.
	 */
	private String selectedFolder = "";

	public EarWizard() {
		setDialogSettings(J2EEPlugin.getDefault().getDialogSettings());
		setWindowTitle("J2EE EAR Module Creation Wizard");
	}

	public IProject getSelectedProject() {
		return selectedProject;
	}

	public void init(IWorkbench workbench, IStructuredSelection currentSelection) {
		super.init(workbench, currentSelection);
		Object element = currentSelection == null ? null : currentSelection.getFirstElement();
		// The element is adapted to IResource, so any selected item that adapts to a resource
		// yields its project. Otherwise the selected project stays null.
		IResource resource = element instanceof IAdaptable ? ((IAdaptable) element).getAdapter(IResource.class) : null;
		if (resource != null) {
			selectedProject = resource.getProject();
			if (resource instanceof IFolder)
				selectedFolder = resource.getProjectRelativePath().toString();
		}
		// The page's EAR view looks the project up in the registry when its controls are made.
		Project.getWorkspaceProjects();
	}

	public void addPages() {
		super.addPages();
		fEarPage = new WizardInsertEarPage(this, selectedFolder);
		addPage(fEarPage);
	}

	public boolean performFinish() {
		try {
			fEarPage.createModules(getProjectContainer());
			Project.getWorkspaceProjects();
		} catch (Exception e) {
			J2EEPlugin.log(e);
			// Any failure is logged, and returning false keeps the wizard open.
			return false;
		}
		return true;
	}

	public IJavaProject getProjectContainer() {
		// Returns null when init found no resource in the selection.
		return selectedProject == null ? null : JavaCore.create(selectedProject);
	}
}
