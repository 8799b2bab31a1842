package com.brarario.ui.wizards.web;

import com.brarario.jdt.j2ee.Util;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.internal.ui.wizards.NewElementWizard;
import org.eclipse.swt.widgets.Display;

/**
 * Wizard for creating servlets
 */
 
public class ServletWizard extends NewElementWizard 
{
  private ServletWizardPage servletPage = null;
  private ServletWizardDescriptorPage descriptorPage = null;
  
  public ServletWizard()
  {
    setDefaultPageImageDescriptor(Util.createImageDescriptor("icons/full/ctool16/servlet_wizbanner.jpg"));
  }

  public void addPages()
  {
    super.addPages();
    // This page name must match the lookup in ServletWizardDescriptorPage.getTypeCreatePage().
    servletPage = new ServletWizardPage(true,"servletDetailsPage");
    descriptorPage = new ServletWizardDescriptorPage("servletDescriptorPage");
    addPage(servletPage);
    addPage(descriptorPage);
    servletPage.init(getSelection());
  }

  protected void finishPage(IProgressMonitor monitor) throws InterruptedException, CoreException
  {
    // createType and opening the editor touch widgets. syncExec runs them on the UI thread and
    // blocks until they finish. A failure is kept and thrown again here, so the wizard reports it.
    final Exception[] failure= new Exception[1];
    Runnable r= new Runnable() 
    {
      public void run() 
      {
        try
        {
          servletPage.createType( monitor); // use the full progress monitor
          // Maps back to the original compilation unit, so the workspace file is selected and
          // opened rather than a working copy.
          ICompilationUnit cu= servletPage.getCreatedType().getCompilationUnit().getPrimary();
          if (cu != null)
          {
            IResource resource= cu.getResource();
            selectAndReveal(resource);
            openResource((IFile)resource);
          }
          // This runs after createType, so the servlet class exists when it is registered. It
          // still runs when no compilation unit was found.
          descriptorPage.registerServlet(monitor);
        }
          catch(CoreException e) { failure[0]= e; }
            catch(InterruptedException e) { failure[0]= e; }
      }
    };
    Display.getDefault().syncExec(r);    
    if (failure[0] instanceof CoreException)
      throw (CoreException)failure[0];
    if (failure[0] instanceof InterruptedException)
      throw (InterruptedException)failure[0];
  }

  protected ISchedulingRule getSchedulingRule() 
  {
    // runs without a scheduling rule
    return null;
  }    
  public org.eclipse.jdt.core.IJavaElement getCreatedElement() {
    return servletPage.getCreatedType();
  }
}
