/*
 * Keeps a static registry of one wrapper per open Java project, and per project a map from
 * container folders to the web, EJB or EAR module found by scanning for their descriptors. Rescans
 * reuse the existing Module objects, so their problems and target servers survive. A workspace
 * listener, registered when the class loads, gathers added or removed descriptors and saved JSPs.
 * A system job then rescans the affected projects, queues view refreshes on the UI thread, and
 * passes each JSP to its innermost module.
 */
package com.brarario.jdt.j2ee.core;

import com.brarario.jasper.JspParseInfo;
import com.brarario.jdt.j2ee.J2EEPlugin;
import com.brarario.jdt.j2ee.core.jasper.JasperNameEnvironment;
import com.brarario.jdt.j2ee.ui.J2EEView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.internal.compiler.Compiler;
import org.eclipse.jdt.internal.compiler.DefaultErrorHandlingPolicies;
import org.eclipse.jdt.internal.compiler.ICompilerRequestor;
import org.eclipse.jdt.internal.compiler.impl.CompilerOptions;
import org.eclipse.jdt.internal.compiler.problem.DefaultProblemFactory;
import org.eclipse.jdt.internal.core.DefaultWorkingCopyOwner;
import org.eclipse.jdt.internal.core.JavaProject;
import org.eclipse.swt.widgets.Display;

/**
 * A Java project of the workspace and its module containers. One Project per IProject, and one
 * Module per container folder, are kept and handed back on every lookup. A resource listener
 * rescans a project when a descriptor comes or goes and compiles saved JSPs of web modules.
 */
public class Project {
	/**
	 * Insertion-ordered IProject to Project map; every static access synchronizes on the map
	 * itself.
	 */
	private static LinkedHashMap projects = new LinkedHashMap();

	private IProject project;

	/** IFolder -> Module */
	private HashMap containers = new LinkedHashMap();

	/** The views told of module changes in any project. */
	private static LinkedHashSet listeners = new LinkedHashSet();

	static {
		// Registered once at class load for POST_CHANGE, so the listener sees the completed delta
		// of each workspace change.
		ResourcesPlugin.getWorkspace().addResourceChangeListener(new IResourceChangeListener() {
			public void resourceChanged(IResourceChangeEvent event) {
				resourcesChanged(event.getDelta());
			}
		}, IResourceChangeEvent.POST_CHANGE);
	}

	public Project(IProject project) {
		this.project = project;
		// The constructor registers itself before scanning, so a Project built directly is also
		// found by findProject.
		synchronized (projects) {
			projects.put(project, this);
		}
		// The container map is still empty at this point, so every module found here is newly
		// created.
		scan();
	}

	/** Rescans the workspace's open Java projects; known ones keep their Project. */
	public static Project[] getWorkspaceProjects() {
		IProject[] all = ResourcesPlugin.getWorkspace().getRoot().getProjects();
		synchronized (projects) {
			LinkedHashMap found = new LinkedHashMap();
			for (int i = 0; i < all.length; i++) {
				try {
					// Closed and non-Java projects are left out; a CoreException from hasNature is
					// logged and only that project is skipped.
					if (all[i].isOpen() && all[i].hasNature(JavaCore.NATURE_ID)) {
						Project known = (Project) projects.get(all[i]);
						if (known == null)
							known = new Project(all[i]);
						else
							known.scan();
						found.put(all[i], known);
					}
				} catch (CoreException e) {
					J2EEPlugin.log(e);
				}
			}
			// Replacing the contents drops projects that were deleted or closed and keeps the rest
			// in workspace order.
			projects.clear();
			projects.putAll(found);
		}
		return allProjects();
	}

	public static Project[] allProjects() {
		synchronized (projects) {
			return (Project[]) projects.values().toArray(new Project[projects.size()]);
		}
	}

	public static Project findProject(IProject project) {
		synchronized (projects) {
			// Only an empty registry triggers a full workspace scan; projects created later are
			// picked up through update. The nested lock is reentrant.
			if (projects.isEmpty())
				getWorkspaceProjects();
			return (Project) projects.get(project);
		}
	}

	public IProject getProject() {
		return project;
	}

	public IJavaProject getJavaProject() {
		return JavaCore.create(project);
	}

	/** Finds the containers below the project; returns whether the set changed. */
	synchronized boolean scan() {
		// The scan fills a fresh map, and containers keeps the old one until the swap; the
		// recursion reads the old map to reuse modules.
		HashMap found = new LinkedHashMap();
		try {
			if (project.isOpen())
				scan(project, found);
		} catch (CoreException e) {
			J2EEPlugin.log(e);
		}
		// Only the folder sets are compared, e.g. {web, ejb} against {web, ejb} gives false even
		// if a descriptor's content changed.
		boolean changed = !found.keySet().equals(containers.keySet());
		containers = found;
		return changed;
	}

	private void scan(IContainer container, HashMap found) throws CoreException {
		IResource[] members = container.members();
		for (int i = 0; i < members.length; i++) {
			// Skips files, dot-folders and derived folders.
			if (members[i].getType() != IResource.FOLDER || members[i].getName().startsWith(".") || members[i].isDerived())
				continue;
			IFolder folder = (IFolder) members[i];
			// The Module already known for this folder is reused, so its state carries over.
			Module module = (Module) containers.get(folder);
			if (module == null) {
				// The order decides precedence: a folder holding both WEB-INF/web.xml and
				// META-INF/ejb-jar.xml becomes a WebModule.
				if (isValidWebContainer(folder))
					module = new WebModule(this, folder);
				else if (isValidEjbContainer(folder))
					module = new EJBModule(this, folder);
				else if (isValidEarContainer(folder))
					module = new ApplicationModule(this, folder);
				if (module != null)
					module.refreshContainerProblems();
			}
			if (module != null)
				found.put(folder, module);
			// Recursion goes on into module folders too, so an EAR folder holding a web folder
			// yields two modules.
			scan(folder, found);
		}
	}

	/** IFolder -> Module */
	public HashMap getContainers() {
		return containers;
	}

	public List getWebContainers() {
		return containersOf(WebModule.class);
	}

	public Collection getEjbContainers() {
		return containersOf(EJBModule.class);
	}

	/**
	 * Filters by runtime class and keeps scan order.
	 */
	private List containersOf(Class type) {
		ArrayList list = new ArrayList();
		for (Iterator it = containers.values().iterator(); it.hasNext();) {
			Object module = it.next();
			if (type.isInstance(module))
				list.add(module);
		}
		return list;
	}

	public boolean isValidWebContainer(IFolder folder) {
		return folder.getFile("WEB-INF/web.xml").exists();
	}

	public boolean isValidEjbContainer(IFolder folder) {
		return folder.getFile("META-INF/ejb-jar.xml").exists();
	}

	public boolean isValidEarContainer(IFolder folder) {
		return folder.getFile("META-INF/application.xml").exists();
	}

	/** The module whose root folder has this name, or null. */
	public Module findModule(String folderName) {
		for (Iterator it = containers.values().iterator(); it.hasNext();) {
			Module module = (Module) it.next();
			// Only the folder's simple name is compared, so when two modules share a name, the
			// first in scan order wins.
			if (module.getName().equals(folderName))
				return module;
		}
		return null;
	}

	/** The innermost module whose root folder holds the file, or null. */
	public Module getModule(IFile file) {
		Module found = null;
		for (Iterator it = containers.values().iterator(); it.hasNext();) {
			Module module = (Module) it.next();
			// A later module replaces the current match when the match's root is a prefix of its
			// root, i.e. it lies deeper; ear/ and ear/web/ both hold ear/web/a.jsp, and ear/web
			// wins. A null file gives null.
			if (file != null && module.getRootFolder().getFullPath().isPrefixOf(file.getFullPath())
				&& (found == null || found.getRootFolder().getFullPath().isPrefixOf(module.getRootFolder().getFullPath())))
				found = module;
		}
		return found;
	}

	public JspParseInfo parseJSP(IFile file, String source) throws Exception {
		Module module = getModule(file);
		// Files outside any module, or inside a non-web module, give null.
		return module instanceof WebModule ? ((WebModule) module).parseJSP(file, source) : null;
	}

	/** A compiler for the servlet of a JSP of the module, resolving types on the module's class path. */
	public Compiler getCompiler(ICompilerRequestor requestor, WebModule module, String javaFileName) throws Exception {
		IJavaProject javaProject = getJavaProject();
		// The cast to the internal JavaProject provides a name environment over the primary
		// working copies; JasperNameEnvironment wraps it together with the module and the servlet
		// file name.
		JasperNameEnvironment environment = new JasperNameEnvironment(
			((JavaProject) javaProject).newSearchableNameEnvironment(DefaultWorkingCopyOwner.PRIMARY), javaProject, module, javaFileName);
		// proceedWithAllProblems keeps compiling past errors so every problem is reported;
		// getOptions(true) includes the inherited workspace options.
		return new Compiler(environment, DefaultErrorHandlingPolicies.proceedWithAllProblems(),
			new CompilerOptions(javaProject.getOptions(true)), requestor, new DefaultProblemFactory());
	}

	public void addListener(J2EEView view) {
		// Null views are ignored, and the set drops duplicates.
		if (view != null)
			synchronized (listeners) {
				listeners.add(view);
			}
	}

	/** Tells the views that the project's modules changed. */
	static void fireChanged() {
		Display display = Display.getDefault();
		Object[] views;
		synchronized (listeners) {
			// The set is copied under the lock, and each refresh is queued on the UI thread, so
			// fireChanged may be called from the job's thread.
			views = listeners.toArray();
		}
		for (int i = 0; i < views.length; i++) {
			final J2EEView view = (J2EEView) views[i];
			display.asyncExec(new Runnable() {
				public void run() {
					view.refresh();
				}
			});
		}
	}

	/**
	 * Rescans the projects where a descriptor came or went, and compiles the saved JSPs of web
	 * modules (WebModule.incrementalBuildFor) in a job, since markers cannot be set during the
	 * notification.
	 */
	static void resourcesChanged(IResourceDelta delta) {
		final LinkedHashSet changed = new LinkedHashSet();
		final ArrayList jsps = new ArrayList();
		try {
			delta.accept(new IResourceDeltaVisitor() {
				public boolean visit(IResourceDelta child) {
					IResource resource = child.getResource();
					// Returning true for projects and folders lets the visitor descend to their
					// files.
					if (resource.getType() != IResource.FILE)
						return true;
					String name = resource.getName();
					// Only additions or removals of a descriptor, in any folder, matter, since
					// they decide whether a folder is a container; edits to a descriptor are
					// ignored here.
					if (child.getKind() != IResourceDelta.CHANGED && (name.equals("web.xml")
						|| name.equals("ejb-jar.xml") || name.equals("application.xml")))
						changed.add(resource.getProject());
					else if (name.endsWith(".jsp") || name.endsWith(".jspx")) {
						// A JSP counts when it is added or its content changed; removals and
						// marker-only changes are skipped.
						if (child.getKind() == IResourceDelta.ADDED || (child.getFlags() & IResourceDelta.CONTENT) != 0)
							jsps.add(resource);
					}
					return true;
				}
			});
		} catch (CoreException e) {
			J2EEPlugin.log(e);
		}
		// No job is scheduled when the delta holds nothing relevant.
		if (changed.isEmpty() && jsps.isEmpty())
			return;
		Job job = new Job("J2EE modules") {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					// Running inside workspace.run batches the marker and refresh changes of the
					// update into one notification.
					ResourcesPlugin.getWorkspace().run(new IWorkspaceRunnable() {
						public void run(IProgressMonitor monitor) {
							update(changed, jsps);
						}
					}, monitor);
				} catch (CoreException e) {
					J2EEPlugin.log(e);
				}
				return Status.OK_STATUS;
			}
		};
		// A system job is kept out of the progress views.
		job.setSystem(true);
		job.schedule();
	}

	private static void update(Collection changed, List files) {
		for (Iterator it = changed.iterator(); it.hasNext();) {
			IProject iProject = (IProject) it.next();
			Project project = findProject(iProject);
			// An open project unknown to the registry, such as a new one, triggers a full rescan
			// followed by a refresh.
			if (project == null && iProject.isOpen()) {
				getWorkspaceProjects();
				fireChanged();
			} else if (project != null && project.scan()) {
				fireChanged();
			}
		}
		for (Iterator it = files.iterator(); it.hasNext();) {
			IFile file = (IFile) it.next();
			Project project = findProject(file.getProject());
			// Files in projects outside the registry, or outside every module, are skipped; the
			// base incrementalBuildFor does nothing.
			Module module = project == null ? null : project.getModule(file);
			if (module != null)
				module.incrementalBuildFor(file);
		}
	}
}
