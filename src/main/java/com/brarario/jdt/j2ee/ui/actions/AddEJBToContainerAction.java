/*
 * Registers the selected EJB class with one or more EJB modules of its project. The action is
 * enabled for a single EJB class. run lets the user pick modules in a list dialog, then, inside a
 * progress runnable, appends a Bean entry for the class to each chosen module that lacks one and
 * saves that module's bean list.
 */
package com.brarario.jdt.j2ee.ui.actions;

import com.brarario.jdt.j2ee.J2EEPlugin;
import com.brarario.jdt.j2ee.Util;
import com.brarario.jdt.j2ee.core.Bean;
import com.brarario.jdt.j2ee.core.EJBModule;
import com.brarario.jdt.j2ee.core.Project;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.dialogs.ListSelectionDialog;

public class AddEJBToContainerAction extends J2EEAction
{
	protected boolean isEnabled() throws Exception
	{
		IResource[] selectedResources = getSelectedResources();
		if(selectedResources.length!=1)
			return false;	
		
		return Util.isEJBClass(selectedResources[0]);		
	}
	
	public void run(IAction action)
	{
		final IFile file = (IFile)getSelectedResources()[0];
				
		// Called before findProject; its result is not used.
		Project.getWorkspaceProjects();
		Project proj = Project.findProject(file.getProject());		
		final Object[] containers = proj.getEjbContainers().toArray();
		
		ListSelectionDialog dialog = new ListSelectionDialog( getShell(),
				new Object(),
				new IStructuredContentProvider()
				{
					public void inputChanged( Viewer viewer, Object oldInput, Object newInput ) 
					{}
					
					public void dispose()
					{}
					
					public Object[] getElements(Object inputElement )
					{
						return containers;
					}
				}, 
				new LabelProvider(),
				"Select the ejb container.");		
			
		
		dialog.setTitle("Select EJB Module");
		dialog.open();
		
		// getResult is null when the dialog is cancelled, and then nothing changes.
		final Object[] results = dialog.getResult();
		if(results!=null&&results.length>0)
		{
			run( new IRunnableWithProgress()
			{
				public void run( IProgressMonitor pm ) throws InvocationTargetException, InterruptedException
				{
					try
					{
						ICompilationUnit unit = (ICompilationUnit)JavaCore.create(file);
						
						if (unit==null)
							return;	
						
						IType type = unit.getAllTypes()[0];
						
						for(int i=0; i<results.length; i++)
						{
							EJBModule module = (EJBModule) results[i];
							Iterator beanIter = module.getBeans().iterator();
							boolean beanExists = false;
							ArrayList allBeans = new ArrayList();
							while (beanIter.hasNext())
							{
								Bean bean = (Bean)beanIter.next();
								allBeans.add(bean);
								
								// Beans match on the fully qualified name of the first type in the
								// file: if module A lists p.FooBean and module B does not, only B
								// gets a new entry and is saved.
								if (bean.getClassName().equals(type.getFullyQualifiedName()))
								{
									beanExists = true;
								}
							}
							
							if (!beanExists)
							{
								Bean b = new Bean();
								b.setClassName(type.getFullyQualifiedName());
								// The new bean gets type 0 when Util.isSessionEJB accepts the type
								// and 1 otherwise.
								b.setType(Util.isSessionEJB(type) ? 0 : 1);
								allBeans.add(b);
								// The full list, old beans plus the new one, is written only when
								// the edit check returns code 0; otherwise a warning is shown and
								// the return skips any remaining modules.
								if (module.validateBeansXMLEdit(getShell()).getCode()==0)
								{									
									module.saveBeans(allBeans);									
								}
								else
								{
									MessageDialog.openWarning(getShell(), "Error", "beans.xml is not editable, add EJB to module failed.");
									return;
								}
							}
						}
					}
					catch (JavaModelException e)
					{
						J2EEPlugin.log(e);
					}
				}
			}, "Error adding EJB", 1);			
		}	
	}


}
