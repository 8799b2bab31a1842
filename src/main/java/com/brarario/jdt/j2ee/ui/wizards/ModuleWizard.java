/*
 * Adds J2EE modules to an existing Java project. init takes the project, and a project-relative
 * folder, from the first selected element. addPages shows a project chooser page only when init
 * found no project, then seeds the module page with the folder path. performFinish creates the
 * modules in the selected project or in the chooser's project and then calls
 * Project.getWorkspaceProjects; any exception is logged and the wizard stays open. init has to run
 * before addPages, because addPages reads selectedProject and selectedFolder.
 */
package com.brarario.jdt.j2ee.ui.wizards;

import com.brarario.jdt.j2ee.J2EEPlugin;
import com.brarario.jdt.j2ee.Util;
import com.brarario.jdt.j2ee.core.Project;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.wizards.newresource.BasicNewResourceWizard;

public class ModuleWizard extends BasicNewResourceWizard 
  implements IExecutableExtension, IModuleWizard {
	
  public static final String NEW_MODULE_WIZARD_ID="com.brarario.jdt.j2ee.ui.wizards.NewModuleCreationWizard";
  private WizardInsertModulePage fJ2EEPage;
  private WizardProjectPage fProjectPage;
  private IProject selectedProject;
	private IPath selectedFolder;
	private IConfigurationElement fConfigElement;
	
	/**
	 * Created per wizard instance and released in dispose.
	 */
	protected final Image fWContainerIcon = Util.createImage("icons/jar_pack_wiz.gif", getClass()); //$NON-NLS-1$;
	
	public ModuleWizard() {
    super();
		setDialogSettings(J2EEPlugin.getDefault().getDialogSettings());
		setWindowTitle("J2EE Module Creation Wizard");
		setDefaultPageImageDescriptor(ImageDescriptor.createFromFile(getClass(), "icons/jar_pack_wiz.gif"));
	}

	public void dispose() {
		super.dispose();
		fWContainerIcon.dispose();
	}

  public void setSelectedProject(IProject project) { this.selectedProject = project; }
  public IProject getSelectedProject() { return this.selectedProject; } 
	
	public void addPages() {
    super.addPages();
		// The project chooser page exists only when the selection gave no project; later code
		// tests fProjectPage for null to tell the cases apart.
		if(selectedProject == null) {
			fProjectPage = new WizardProjectPage();
			addPage(fProjectPage);
		}

		// With no folder from the selection, the module page receives an empty path.
		String pathName = new String();
		if(selectedFolder != null)
      pathName = selectedFolder.toString();
			
    fJ2EEPage = new WizardInsertModulePage(pathName);
		addPage(fJ2EEPage);
	}

	public boolean performFinish() {
    try {
			if(getSelectedProject() != null) {
				IJavaProject jProject = JavaCore.create(getSelectedProject());
				fJ2EEPage.createModules(jProject);
			} else if(fProjectPage != null) {
				IJavaProject jProject = fProjectPage.getSelectedProject();
				fJ2EEPage.createModules(jProject);
			}
			Project.getWorkspaceProjects();
		} catch(Exception e) {
			J2EEPlugin.log(e);
			return false;
		}
		return true;
	}
	
  /*
   * @see IExecutableExtension#setInitializationData(IConfigurationElement,
   *      String, Object)
   */
  public void setInitializationData(IConfigurationElement cfig,
      String propertyName, Object data) {
    fConfigElement = cfig;
  }

  /*
   * @see IWorkbenchWizard#init(IWorkbench, IStructuredSelection)
   */
  public void init(IWorkbench workbench, IStructuredSelection currentSelection) {
		super.init(workbench, currentSelection);
		if(currentSelection != null) {	
			Object selElement = currentSelection.getFirstElement();
			if(selElement != null) {
				// Only adaptable elements are considered; anything else leaves the project and
				// folder unset, so addPages shows the chooser.
				if (IAdaptable.class.isAssignableFrom(selElement.getClass())) {
					IAdaptable adaptableSelElement = (IAdaptable)selElement;
					IResource selectedRes = adaptableSelElement.getAdapter(IResource.class);
					if (selectedRes != null) {
						setSelectedProject(selectedRes.getProject());
						// A folder keeps its own project-relative path, for example "web/WEB-INF"
						// in project P; a file or the project itself falls back to the project's
						// own project-relative path, so the file's parent folder is not used.
						IResource toCheckRes = selectedRes.getAdapter(IFolder.class);
						if (toCheckRes != null)
							selectedFolder = selectedRes.getProjectRelativePath();
						else
							selectedFolder = selectedRes.getProject().getProjectRelativePath();
					}
				}
			}
		}
	}
  public IJavaProject getProjectContainer() {
		IJavaProject destinationProject = null;
    // The chooser's project wins only when no project came from the selection; otherwise the
    // selected IProject is wrapped as a Java project.
    if(getSelectedProject() == null && fProjectPage != null)
      destinationProject = fProjectPage.getSelectedProject();
    else
      destinationProject = JavaCore.create(getSelectedProject());

    return destinationProject; 
  }
}
