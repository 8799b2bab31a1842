/*
 * Creates a new type from a test client page and then adjusts a project's client classpath for a
 * chosen server definition. addPages adds the single page, fTCPage, and initialises it with the
 * current selection. finishPage runs the type creation and classpath step on the display thread
 * and hands any failure back to the calling thread as the original exception. getCreatedElement
 * returns the type the page created.
 */
package com.brarario.jdt.j2ee.ui.wizards;

import com.brarario.jdt.j2ee.J2EEPlugin;
import com.brarario.jdt.j2ee.Util;
import com.brarario.jdt.xml.ServerDefinition;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.jdt.internal.ui.JavaPlugin;
import org.eclipse.jdt.internal.ui.JavaPluginImages;
import org.eclipse.jdt.internal.ui.wizards.NewElementWizard;
import org.eclipse.swt.widgets.Display;

public class CreateEJBTestClient extends NewElementWizard
{
  CreateEJBTestClientWizardPage fTCPage;
  WizardServerClasspathPage fSrvPage;

  public CreateEJBTestClient()
  {
      super();
      setDefaultPageImageDescriptor( JavaPluginImages.DESC_WIZBAN_NEWCLASS );
      setWindowTitle( "Create an Ejb Test Client");
      setDialogSettings( JavaPlugin.getDefault().getDialogSettings() );
  }

  public void addPages()
  {
      super.addPages();
      fTCPage = new CreateEJBTestClientWizardPage();
      addPage(fTCPage);
      fTCPage.init( getSelection() );
  }

    protected void finishPage( final IProgressMonitor monitor ) throws InterruptedException, CoreException
    {
        // type creation touches the UI, so run it on the display thread
        final Exception[] failure = new Exception[1];
        final Runnable r = new Runnable()
                        {
                            public void run()
                            {
                                // The definition is fetched from the page's definitions using its
                                // selectedServer, before any type is created.
                                ServerDefinition srvDef = (ServerDefinition)fTCPage.definitions.get( fTCPage.selectedServer);

                                try
                                {
                                    // Errors are logged and rethrown after syncExec, so the wizard
                                    // does not report success.
                                    fTCPage.createType( monitor );
                                    // Reached only when createType returned normally.
                                    Util.fixClientClassPath( srvDef, fTCPage.project );
                                }
                                catch( CoreException ce )
                                {
                                    J2EEPlugin.log( ce );
                                    failure[0] = ce;
                                }
                                catch( InterruptedException ie )
                                {
                                    J2EEPlugin.log( ie );
                                    failure[0] = ie;
                                }
                                finally
                                {
                    // Runs on both paths, so the monitor is marked done even when creation fails.
                    monitor.done();
                }

                            }
                        };

        // syncExec blocks until run returns, so failure[0] is filled before the checks below read
        // it. The one-element array lets the anonymous Runnable hand a value back.
        Display.getDefault().syncExec( r );
        if( failure[0] instanceof CoreException )
            throw (CoreException)failure[0];
        // Only CoreException and InterruptedException are ever stored, so a non-null value that is
        // not a CoreException is an InterruptedException and the cast holds.
        if( failure[0] != null )
            throw (InterruptedException)failure[0];
    }

  protected ISchedulingRule getSchedulingRule()
  {
        // Overrides the inherited scheduling rule with none.
        return null;
  }
  public org.eclipse.jdt.core.IJavaElement getCreatedElement() {
      return fTCPage.getCreatedType();
  }
}
