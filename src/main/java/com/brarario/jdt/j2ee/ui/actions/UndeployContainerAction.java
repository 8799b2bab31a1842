/*
 * Enables an undeploy menu item only when exactly one folder is selected that its project accepts
 * as a web, EJB or EAR container and whose module has at least one target server. On run, it finds
 * that folder's module and asks it to undeploy. The work is wrapped in a progress runnable and
 * handed to the inherited run helper together with an error message.
 */
package com.brarario.jdt.j2ee.ui.actions;

import com.brarario.jdt.j2ee.core.Module;
import com.brarario.jdt.j2ee.core.Project;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * The Undeploy Container menu item action. Undeploy a WEB, EJB or EAR container from a server
 */
public class UndeployContainerAction extends J2EEAction {

  /**
   * Returns false early when zero or several resources are selected, or when the one selected is
   * not a folder, so the IFolder casts below are only reached for a single folder.
   */
  protected boolean isEnabled() throws Exception {

    IResource[] selectedResources = getSelectedResources();
    if (selectedResources.length != 1) {
      return false;
    }
    IResource resource = selectedResources[0];

    if (resource.getType() != IResource.FOLDER) {
      return false;
    }
    Project jProject = Project.findProject(resource.getProject());

    if (jProject != null) {
      // check that this container is a valid j2ee container
      if (jProject.isValidWebContainer((IFolder) resource)
          || jProject.isValidEjbContainer((IFolder) resource)
          || jProject.isValidEarContainer((IFolder) resource)) {
        // The module is found by the folder's name here, while run finds it by the folder itself
        // in the project's container map.
        Module module = jProject.findModule(resource.getName());
        // check for target servers
        if (module.getTargetServers() != null && module.getTargetServers().size() > 0) {
          return true;
        }
      }
    }
    return false;
  }
  /**
   * @see IActionDelegate#run(IAction)
   */
  public void run(IAction action) {
    IRunnableWithProgress runnable = new IRunnableWithProgress() {
      public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
        Project.getWorkspaceProjects();
        IFolder folder = (IFolder) getSelectedResources()[0];
        Project jProject = Project.findProject(folder.getProject());
        // When the container map has no entry for this folder, nothing is undeployed and no error
        // is raised.
        Module module = (Module) jProject.getContainers().get(folder);
        if (module != null) {
          module.undeploy();
        }
      }
    };
    run(runnable, "Error undeploying container", 1);
  }

}
