/*
 * Builds a new Java project and then adds J2EE modules to it, through three pages: a standard
 * project name and location page, the JDT Java settings page that reads its name and location from
 * that first page, and a module page. On finish, the Java page's runnable creates the project
 * inside a workspace operation. The module page then creates its modules in that project, the
 * project is refreshed, and Project.getWorkspaceProjects is called. After success, the
 * configuration element stored by setInitializationData drives the perspective switch. addPages
 * must run before performFinish or getProjectContainer, since both read fJavaPage.
 */
package com.brarario.jdt.j2ee.ui.wizards;

import com.brarario.jdt.j2ee.J2EEPlugin;
import com.brarario.jdt.j2ee.core.Project;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jdt.internal.ui.util.ExceptionHandler;
import org.eclipse.jdt.ui.wizards.NewJavaProjectWizardPage;
import org.eclipse.ui.actions.WorkspaceModifyDelegatingOperation;
import org.eclipse.ui.dialogs.WizardNewProjectCreationPage;
import org.eclipse.ui.wizards.newresource.BasicNewProjectResourceWizard;
import org.eclipse.ui.wizards.newresource.BasicNewResourceWizard;

public class J2EEProjectWizard extends BasicNewResourceWizard 
  implements IExecutableExtension, IModuleWizard {

	public static final String NEW_PROJECT_WIZARD_ID="com.brarario.jdt.j2ee.ui.wizards.NewProjectCreationWizard";
  private JavaProjectWizardPage fJavaPage;
  private WizardNewProjectCreationPage fMainPage;
  private WizardInsertModulePage fJ2EEPage;
  private IConfigurationElement fConfigElement;

  /**
   * Overrides updateStatus only to make it callable from the wizard, which seeds the page with an
   * initial status; it also holds the owning wizard.
   */
  static class JavaProjectWizardPage extends NewJavaProjectWizardPage {
    final J2EEProjectWizard wizard;
    
    public JavaProjectWizardPage(J2EEProjectWizard wizard, IWorkspaceRoot root, WizardNewProjectCreationPage page) {
	  	super(root, page);
  		this.wizard = wizard;
		}
		
		public void updateStatus(IStatus status) {
	  	super.updateStatus(status);
	  }
  }
	public J2EEProjectWizard() {
    super();
		setDialogSettings(J2EEPlugin.getDefault().getDialogSettings());
		setWindowTitle("J2EE Project Creation Wizard");
	}

	public void addPages() {
    super.addPages();
    fMainPage= new WizardNewProjectCreationPage("Project settings");
    fMainPage.setTitle("Project settings");
    fMainPage.setDescription("Project settings");
    addPage(fMainPage);

    IWorkspaceRoot workspaceRoot= ResourcesPlugin.getWorkspace().getRoot();
    // Passing fMainPage lets the Java page take the project name and location from the first page.
    fJavaPage = new JavaProjectWizardPage(this, workspaceRoot, fMainPage);
    // A fresh StatusInfo is an OK status, so the Java page starts without an error message.
    fJavaPage.updateStatus(new StatusInfo());

    addPage(fJavaPage);
    
    fJ2EEPage = new WizardInsertModulePage("");
    addPage(fJ2EEPage);
	}
	
	/**
	 * @see org.eclipse.jface.wizard.IWizard#performFinish()
	 */
	public boolean performFinish() {
    // Wrapping the Java page's runnable makes the project creation run as a single workspace
    // modification.
    WorkspaceModifyDelegatingOperation op= new WorkspaceModifyDelegatingOperation(fJavaPage.getRunnable());

    try {
	  	// Runs in the UI thread (not forked) and can be cancelled; on cancel an
	  	// InterruptedException returns false and the wizard stays open.
	  	getContainer().run(false, true, op);
      // Modules are created only after the run above has produced the Java project they go into.
      fJ2EEPage.createModules(fJavaPage.getNewJavaProject());
      // The infinite depth picks up everything written under the project while the modules were
      // created.
      fJavaPage.getNewJavaProject().getProject().refreshLocal(IResource.DEPTH_INFINITE, null);
      Project.getWorkspaceProjects();
    } catch( InvocationTargetException e) {
      ExceptionHandler.handle(e, getShell(), 
        "Unable to create a project", 
        "Unable to create a project");
      return false;
    } catch ( InterruptedException e) {
      return false;
    } catch (CoreException e) {
    ExceptionHandler.handle(e, getShell(), 
        "Unable to create a project", 
        "Unable to create a project");
      return false;
    }
  
    // Perspective switching and revealing the project happen only after every step above
    // succeeded.
    BasicNewProjectResourceWizard.updatePerspective(fConfigElement);
    selectAndReveal(fJavaPage.getNewJavaProject().getProject());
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

  public IJavaProject getProjectContainer() {
    return fJavaPage.getNewJavaProject();
  }
}
