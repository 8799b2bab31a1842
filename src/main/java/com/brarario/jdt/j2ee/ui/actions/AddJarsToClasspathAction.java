/*
 * Adds the jar and zip files in a web container's WEB-INF/lib folder to the project's raw Java
 * classpath. The action is enabled for one folder that the project accepts as a web container. run
 * works inside a progress runnable: it looks up the folder's module, gathers the archives with
 * getLibs and passes each to addJarToPath.
 */
package com.brarario.jdt.j2ee.ui.actions;

import com.brarario.jdt.j2ee.J2EEPlugin;
import com.brarario.jdt.j2ee.core.Module;
import com.brarario.jdt.j2ee.core.Project;

import java.lang.reflect.InvocationTargetException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class AddJarsToClasspathAction extends J2EEAction
{
	protected boolean isEnabled() throws Exception
	{
		IResource[] selectedResources = getSelectedResources();
		if(selectedResources.length!=1)
			return false;	
		
		IResource resource = selectedResources[0];
				
		if (resource.getType()!=IResource.FOLDER) return false;
		
		Project proj = Project.findProject(resource.getProject());
		if (proj!=null && proj.isValidWebContainer((IFolder)resource))
			return true;
		
		return false;		
	}
	
	public void run(IAction action)
	{
		run( new IRunnableWithProgress()
		{
			public void run( IProgressMonitor pm ) throws InvocationTargetException, InterruptedException
			{
				IFolder webContainer = (IFolder)getSelectedResources()[0];
													
				Project proj=Project.findProject(webContainer.getProject());							
				IJavaProject jp = JavaCore.create(webContainer.getProject());
				// A folder with no module entry in the project's container map is left untouched.
				Module module = (Module)proj.getContainers().get(webContainer);
				
				if (module!=null)
				{	
					try
					{
						//add jars to classpath
						Set allJarFiles = getLibs(webContainer);
						
						// Each archive is added in its own call, so the classpath is rewritten
						// once per new archive, and a failure on one is logged without stopping
						// the rest.
						for(Iterator jarFiles = allJarFiles.iterator(); jarFiles.hasNext(); )
						{
							try
							{								
								addJarToPath(jp, (IFile)jarFiles.next());
							}
							catch (JavaModelException e)
							{
								J2EEPlugin.log(e);
							}
						}				
					}
					catch (CoreException e)
					{
						J2EEPlugin.log(e);
					}					
				}									
			}
		}, "Error adding jars to classpath", 1);
	}	

	/**
	 * Returns the files directly inside WEB-INF/lib whose extension is exactly jar or zip,
	 * compared case-sensitively, so A.JAR is skipped; subfolders are not searched, and a missing
	 * lib folder gives an empty set.
	 */
	public Set getLibs(IFolder webContainer) throws CoreException
	{
		//get all libs in the webContainer
		HashSet libs = new HashSet();

		IFolder libFolder = (IFolder)webContainer.findMember(new Path("WEB-INF/lib"));
		
		if (libFolder==null)
			return libs;
		
		IResource resources[] = libFolder.members();
		
		for (int i=0;i<resources.length;i++)
		{
			IResource resource = resources[i];
			if (resource.getType()==IResource.FILE && (("jar".equals(resource.getFileExtension())||"zip".equals(resource.getFileExtension()))))
				libs.add(resource);
		}
		
		return libs;
	}

	/**
	 * Appends the file as a library entry without source attachment and rewrites the raw
	 * classpath, once per call. Nothing is added when a library entry already has the same
	 * full path.
	 */
	public void addJarToPath( IJavaProject jp, IFile jarFile ) throws JavaModelException
	{
		boolean present = false;
		IClasspathEntry[] entries = jp.getRawClasspath();
		int count = entries.length;
		// One slot is reserved for the new entry: with 3 existing entries the array has 4 slots
		// and the jar goes at index 3.
		IClasspathEntry[] newCp = new IClasspathEntry[count + 1];
		for (int i = 0; i < count; i++)
		{
			newCp[i] = entries[i];
			if (entries[i].getEntryKind()==IClasspathEntry.CPE_LIBRARY&&entries[i].getPath().equals(jarFile.getFullPath()))
			{
				present=true;
				// Stopping early leaves newCp unfinished, but the array is only used when no match
				// was found.
				break;
			}
		}
		
		if (!present)
		{
			newCp[count] = JavaCore.newLibraryEntry(jarFile.getFullPath(), null, null);
			jp.setRawClasspath(newCp, null);
		}
	}	
}
