/*
 * Runs a two-page new-file wizard that writes a JSP built from the second page's details into the
 * container chosen on the first page, then selects and opens the new file. The workbench and
 * selection passed to init are kept: addPages uses the selection to seed the first page, and
 * performFinish uses the workbench to find the active window. On finish, the second page's JSPPage
 * is handed to the first page before that page validates and creates the file, so that order must
 * be kept. Dialog settings are bound once, in the constructor, to a named section of the plugin's
 * settings.
 */
package com.brarario.ui.wizards.web;

import com.brarario.jdt.j2ee.J2EEPlugin;
import com.brarario.jdt.j2ee.Util;
import com.brarario.jdt.j2ee.core.JSPPage;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.internal.dialogs.DialogUtil;
import org.eclipse.ui.part.ISetSelectionTarget;

/**
 * Wizard for creating JSP files
 */

public class NewJSPWizard extends Wizard implements INewWizard 
{
  private NewJSPWizardPage pageOne;
  private JSPDetailWizardPage pageTwo;
  private IStructuredSelection selection;
  private IWorkbench workbench;


  /**
   * Name of the Dialog Settings
   */
  private static final String DIALOG_SETTING_SECTION = "newJSPWizard";

  public NewJSPWizard()
  {
    setDefaultPageImageDescriptor(Util.createImageDescriptor("icons/newJSP.gif"));      
    doSetDialogSettings();
  }

  /**
   * Sets the Dialog settings for the Wizard.
   */
  private void doSetDialogSettings()
  {
    IDialogSettings settings = J2EEPlugin.getDefault().getDialogSettings();
    // Reusing the stored section lets values saved by earlier runs of this wizard come back; when
    // no such section exists yet, a new empty one is created.
    IDialogSettings section = settings.getSection(DIALOG_SETTING_SECTION);     
    if (section == null ) {
      section = settings.addNewSection(DIALOG_SETTING_SECTION);
    } 
    setDialogSettings(section);
  }

  public void init(IWorkbench workbench, IStructuredSelection selection)
  {  
    this.selection = selection;
    this.workbench = workbench;
  }

  public void addPages() 
  {
    super.addPages();
    pageOne = new NewJSPWizardPage(selection);
    pageTwo = new JSPDetailWizardPage("Second Page");
    addPage(pageOne);
    addPage(pageTwo);
  }

  public boolean performFinish()
  {
    // The contents must reach the first page before its finish runs, because finish returns false
    // while that page holds no JSPPage.
    JSPPage page = pageTwo.prepareJSPPage();
    pageOne.setPage(page);
    if(!pageOne.finish()) return false;
    // Returning false here keeps the wizard open instead of closing it without a file.
    final IFile file = pageOne.createNewFile();
    if(file == null) return false; //page contents invalid
    IWorkbenchWindow dialogWindow = workbench.getActiveWorkbenchWindow();
    try
    {
      final IWorkbenchPage activePage = dialogWindow.getActivePage();
      if(activePage != null)
      {
        final IWorkbenchPart focusPart = activePage.getActivePart();
        if(focusPart instanceof ISetSelectionTarget)
        {
          Shell shell = getShell();
          // The select-and-reveal is queued on the UI thread and runs after the current event, not
          // immediately; file and focusPart are final so the runnable can capture them.
          shell.getDisplay().asyncExec(new Runnable()
          {
            public void run() 
            {           
              ISelection selection = new StructuredSelection(file); 
              ((ISetSelectionTarget)focusPart).selectReveal(selection);
            }
          });         
        }
        if(activePage != null)
        {
          IDE.openEditor(activePage, file, true);
        }
      }  
    } 
      catch(PartInitException e)  
    {
      // An editor that fails to open is only reported; the method still returns true because the
      // file has already been created.
      DialogUtil.openError(dialogWindow.getShell(),"Error opening editor", e.getMessage(), e);        
    }    
    return true;
  }
}
