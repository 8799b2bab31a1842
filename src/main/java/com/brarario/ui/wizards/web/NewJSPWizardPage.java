/*
 * Extends the HTML new-file page to create a .jsp file whose initial bytes come from a JSPPage
 * supplied by the owning wizard. setPage must be called before finish, which adds the .jsp
 * extension when it is missing and then runs the inherited validation.
 */
package com.brarario.ui.wizards.web;

import com.brarario.jdt.j2ee.core.JSPPage;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.search.IJavaSearchScope;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * WizardPage with file name field
 */

public class NewJSPWizardPage extends NewHTMLWizardPage            
{
  public static final String PAGE_NAME = "jsp_wizard_first_page";  
  private static final String DEFAULT_EXTENSION = ".jsp";
  private JSPPage page = null; //for getting the page contents  
  

  public NewJSPWizardPage(IStructuredSelection selection)
  {
    super(PAGE_NAME,selection);
    setTitle("Create a new JSP file ");
  }

  public boolean finish()
  {
    // Without page contents there is nothing to write, so finish refuses.
    if(page == null) return false;    
    String name = getFileName();
    if(name != null)
    {
      if(!name.endsWith(DEFAULT_EXTENSION))
      {
        // For example, index becomes index.jsp, while index.jsp is left unchanged.
        setFileName(name + DEFAULT_EXTENSION);
      }
    }      
    return super.validatePage();  
  }

  protected InputStream getInitialContents()
  {    
    // Relies on setPage having supplied a page, and encodes the text with the platform default
    // charset.
    return new ByteArrayInputStream(page.getContent().getBytes());
  }


  
  public void setPage(JSPPage page)
  {
    this.page = page;
  }

  protected IJavaSearchScope getJavaSearchScope() 
  {
    IProject project = getProject();
    IJavaProject jproject = JavaCore.create(project);
    // Limits Java searches to the one Java project that owns the chosen container.
    return SearchEngine.createJavaSearchScope(new IJavaElement[] { jproject});
  }

  protected IProject getProject() 
  {
  
   IPath path = getContainerFullPath();
    // The first segment of a workspace full path is the project name, so /web/pages gives project
    // web.
    return ResourcesPlugin.getWorkspace().getRoot().getProject(path.segment(0));
  }  

}
