package com.brarario.jdt.j2ee.core;

import com.brarario.jdt.j2ee.J2EEPlugin;
import com.brarario.jdt.j2ee.templates.ModuleCreater;
import com.brarario.jdt.xml.ConfigBuilder;
import com.brarario.jdt.xml.ServerDefinition;
import com.brarario.jdt.xml.TargetServer;
import com.brarario.jdt.xml.Targets;
import com.brarario.jdt.xml.TargetsBuildConfig;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.ProjectHelper;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;

/**
 * A module container of a project: a web, EJB or EAR root folder holding its INF folder with the
 * descriptor, build.xml, build.properties and targets.xml.
 */
public abstract class Module implements IAdaptable {
	protected String descriptorFileName;

	protected String infFolderName;

	private Project project;

	private IFolder rootFolder;

	private IFile buildFile;

	private ArrayList problems = new ArrayList();

	/** One Targets read from targets.xml; kept so the same TargetServers come back. */
	private ArrayList targetServers;

	public Module(Project project, IFolder rootFolder) {
		this.project = project;
		this.rootFolder = rootFolder;
	}

	public Project getProject() {
		return project;
	}

	public IFolder getRootFolder() {
		return rootFolder;
	}

	public String getName() {
		return rootFolder.getName();
	}

	public Object getDefinition() {
		return rootFolder;
	}

	public abstract ModuleCreater getModuleCreator();

	public void incrementalBuildFor(IFile file) {
	}

	/** The list of one Targets whose first server is the default; empty when targets.xml is unreadable. */
	public ArrayList getTargetServers() {
		if (targetServers != null)
			return targetServers;
		IFile file = rootFolder.getFolder(infFolderName).getFile("targets.xml");
		if (!file.exists())
			return new ArrayList();
		try {
			InputStream in = file.getContents(true);
			Targets targets = (Targets) ConfigBuilder.parse(in, new TargetsBuildConfig());
			in.close();
			for (Iterator it = targets.getTargetServers().iterator(); it.hasNext();) {
				TargetServer server = (TargetServer) it.next();
				server.setProject(project.getProject());
				server.setIFile(file);
			}
			targetServers = new ArrayList();
			targetServers.add(targets);
		} catch (Exception e) {
			J2EEPlugin.log(e);
			return new ArrayList();
		}
		return targetServers;
	}

	/** The servers of the first Targets, default first; empty when the module targets none. */
	public List getServerList() {
		ArrayList targets = getTargetServers();
		return targets.isEmpty() ? new ArrayList() : ((Targets) targets.get(0)).getTargetServers();
	}

	public ServerDefinition getDefaultServerDefinition() {
		List servers = getServerList();
		if (servers.isEmpty())
			return null;
		return J2EEPlugin.getDefault().getServerDefinitionManager().getDefinitionNamed(((TargetServer) servers.get(0)).getName());
	}

	/** Makes the server the default one and rewrites targets.xml and build.properties. */
	public void changeDefaultServer(TargetServer server, boolean updateClasspath) {
		List servers = getServerList();
		servers.remove(server);
		servers.add(0, server);
		storeServers(updateClasspath);
	}

	/** Targets the given ServerDefinitions (default first), keeping the TargetServers already known. */
	public void changeTargetedServers(ArrayList serverDefinitions, boolean updateClasspath) {
		List old = getServerList();
		ArrayList servers = new ArrayList();
		for (Iterator it = serverDefinitions.iterator(); it.hasNext();) {
			String name = ((ServerDefinition) it.next()).getName();
			TargetServer server = null;
			for (Iterator known = old.iterator(); known.hasNext();) {
				TargetServer next = (TargetServer) known.next();
				if (name.equals(next.getName()))
					server = next;
			}
			if (server == null) {
				server = new TargetServer();
				server.setName(name);
				server.setProject(project.getProject());
				server.setIFile(rootFolder.getFolder(infFolderName).getFile("targets.xml"));
			}
			servers.add(server);
		}
		if (targetServers == null || targetServers.isEmpty()) {
			targetServers = new ArrayList();
			targetServers.add(new Targets());
		}
		((Targets) targetServers.get(0)).setTargetServers(servers);
		storeServers(updateClasspath);
	}

	private void storeServers(boolean updateClasspath) {
		ModuleCreater creater = getModuleCreator();
		creater.setFixClassPath(updateClasspath);
		creater.storeDeployBuildFile();
		Project.fireChanged();
	}

	public Object getAdapter(Class adapter) {
		if (IFolder.class.equals(adapter))
			return rootFolder;
		return null;
	}

	public void deploy() {
		getModuleCreator().storeDeployBuildFile();
		runTask(new String[] { "deploy", "deployTool" }, "", infFolderName);
	}

	public void undeploy() {
		getModuleCreator().storeUndeployBuildFile();
		runTask(new String[] { "undeploy", "undeployTool" }, "", infFolderName);
	}

	/**
	 * Runs the targets of infFolder/build.xml that the file defines with Ant, in this VM. The
	 * default server's properties (ModuleCreater.getServerProperties) and the "name=value" pairs
	 * of arg are Ant properties.
	 */
	public void runTask(String[] targets, String arg, String infFolder) {
		IFile file = rootFolder.getFolder(infFolder).getFile("build.xml");
		Thread thread = Thread.currentThread();
		ClassLoader loader = thread.getContextClassLoader();
		thread.setContextClassLoader(Module.class.getClassLoader());
		try {
			org.apache.tools.ant.Project ant = new org.apache.tools.ant.Project();
			DefaultLogger logger = new DefaultLogger();
			logger.setOutputPrintStream(System.out);
			logger.setErrorPrintStream(System.err);
			logger.setMessageOutputLevel(org.apache.tools.ant.Project.MSG_INFO);
			ant.addBuildListener(logger);
			ant.init();
			Map properties = ModuleCreater.getServerProperties(getDefaultServerDefinition());
			for (Iterator it = properties.entrySet().iterator(); it.hasNext();) {
				Map.Entry entry = (Map.Entry) it.next();
				ant.setUserProperty((String) entry.getKey(), (String) entry.getValue());
			}
			for (StringTokenizer tokens = new StringTokenizer(arg == null ? "" : arg); tokens.hasMoreTokens();) {
				String pair = tokens.nextToken();
				int eq = pair.indexOf('=');
				if (eq > 0)
					ant.setUserProperty(pair.substring(pair.startsWith("-D") ? 2 : 0, eq), pair.substring(eq + 1));
			}
			ProjectHelper.configureProject(ant, file.getLocation().toFile());
			ant.fireBuildStarted();
			Throwable failure = null;
			try {
				for (int i = 0; i < targets.length; i++) {
					if (ant.getTargets().containsKey(targets[i]))
						ant.executeTarget(targets[i]);
				}
			} catch (BuildException e) {
				failure = e;
				throw e;
			} finally {
				ant.fireBuildFinished(failure);
			}
			project.getProject().refreshLocal(IResource.DEPTH_INFINITE, null);
		} catch (Exception e) {
			J2EEPlugin.log(e);
		} finally {
			thread.setContextClassLoader(loader);
		}
	}

	public IFile getDeploymentDescriptorFile() {
		return rootFolder.getFolder(infFolderName).getFile(descriptorFileName);
	}

	public ArrayList getProblems() {
		return problems;
	}

	/** Adds the problems of one file; clearProblems(IFile) drops its old ones first. */
	public void setProblems(ArrayList newProblems) {
		problems.addAll(newProblems);
	}

	/** Deletes the file's problem markers and drops its problems from the list. */
	public void clearProblems(IFile file) {
		try {
			file.deleteMarkers(IMarker.PROBLEM, true, IResource.DEPTH_ZERO);
		} catch (CoreException e) {
			J2EEPlugin.log(e);
		}
		for (Iterator it = problems.iterator(); it.hasNext();) {
			if (file.equals(((LombozMarker) it.next()).getFile()))
				it.remove();
		}
	}

	public void clearProblems() {
		problems.clear();
	}

	/** Empties the list; subclasses then collect the markers of their files. */
	public void refreshContainerProblems() {
		problems.clear();
	}

	public IResource findMember(String path) throws Exception {
		return rootFolder.findMember(path);
	}

	public void setBuildFile(IFile buildFile) {
		this.buildFile = buildFile;
	}

	public IFile getBuildFile() {
		return buildFile;
	}

	/** Whether a change was handled on the server without a compile; not done here. */
	public boolean refreshServerFile(IFile file) throws Exception {
		return false;
	}

	/** The member, at any depth, that is the given file, or null. */
	public IFile findFile(IResource[] members, IFile file) throws Exception {
		for (int i = 0; i < members.length; i++) {
			if (members[i].equals(file))
				return file;
			if (members[i] instanceof IContainer) {
				IFile found = findFile(((IContainer) members[i]).members(), file);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
