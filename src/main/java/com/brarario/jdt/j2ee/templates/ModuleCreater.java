package com.brarario.jdt.j2ee.templates;

import com.brarario.jdt.j2ee.J2EEPlugin;
import com.brarario.jdt.j2ee.Util;
import com.brarario.jdt.j2ee.core.Project;
import com.brarario.jdt.xml.ServerDefinition;
import com.brarario.jdt.xml.ServerDefinitionProperty;
import com.brarario.jdt.xml.TargetServer;
import com.brarario.jdt.xml.Targets;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;

/**
 * Base of the module creators. From a module definition, the default server and the targeted
 * servers it writes a module container: the INF folder with its descriptor (subclasses),
 * build.xml, build.properties (the default server's properties) and targets.xml (default first).
 * Templates are class-path resources under this package: "&lt;kind&gt;/name", else "common/name".
 */
public class ModuleCreater {
	protected Object definition;

	protected ServerDefinition defaultServer;

	protected Project project;

	/** Names of the targeted servers, the default first. */
	protected ArrayList servers = new ArrayList();

	protected boolean fixClassPath;

	public ModuleCreater(Object definition, ServerDefinition defaultServer, Project project) {
		this.definition = definition;
		this.defaultServer = defaultServer;
		this.project = project;
		if (defaultServer != null)
			servers.add(defaultServer.getName());
	}

	public void setModuleDefinition(Object definition) {
		this.definition = definition;
	}

	/** Takes a list of Targets, TargetServer, ServerDefinition or names. */
	public void setServers(ArrayList list) {
		servers = new ArrayList();
		for (Iterator it = list.iterator(); it.hasNext();)
			addServer(it.next());
		if (servers.isEmpty() && defaultServer != null)
			servers.add(defaultServer.getName());
		if (defaultServer == null && !servers.isEmpty())
			defaultServer = J2EEPlugin.getDefault().getServerDefinitionManager().getDefinitionNamed((String) servers.get(0));
	}

	private void addServer(Object server) {
		if (server instanceof Targets) {
			for (Iterator it = ((Targets) server).getTargetServers().iterator(); it.hasNext();)
				addServer(it.next());
			return;
		}
		String name = server instanceof TargetServer ? ((TargetServer) server).getName()
			: server instanceof ServerDefinition ? ((ServerDefinition) server).getName() : (String) server;
		if (name != null && !servers.contains(name))
			servers.add(name);
	}

	public void setFixClassPath(boolean fixClassPath) {
		this.fixClassPath = fixClassPath;
	}

	/** The module's root folder: the definition itself for web and EJB modules. */
	protected IFolder getRootFolder() {
		return (IFolder) definition;
	}

	protected String getInfFolderName() {
		return "META-INF";
	}

	/** The template subfolder of this kind of module. */
	protected String getTemplateFolder() {
		return "common";
	}

	/** Writes the kind's descriptor and other files into the INF folder. */
	protected void createContents(IFolder inf) throws CoreException {
	}

	public void createModule() {
		try {
			IFolder root = getRootFolder();
			createFolder(root);
			IFolder inf = root.getFolder(getInfFolderName());
			createFolder(inf);
			// The descriptor comes last: it makes the folder a module (Project).
			storeBuildFiles(true);
			createContents(inf);
		} catch (CoreException e) {
			J2EEPlugin.log(e);
		}
	}

	public void storeDeployBuildFile() {
		storeBuildFiles(false);
	}

	public void storeUndeployBuildFile() {
		storeBuildFiles(false);
	}

	/**
	 * Writes targets.xml and build.properties for the current servers, build.xml if asked or
	 * missing, and the default server's class path when fixClassPath is set.
	 */
	protected void storeBuildFiles(boolean buildXml) {
		try {
			IFolder inf = getRootFolder().getFolder(getInfFolderName());
			HashMap keys = getTemplateKeys();
			IFile build = inf.getFile("build.xml");
			if (buildXml || !build.exists())
				writeFile(build, template("build.xml", keys));
			StringBuffer list = new StringBuffer();
			for (Iterator it = servers.iterator(); it.hasNext();)
				list.append("\t<targetServer>").append(it.next()).append("</targetServer>\n");
			keys.put("SERVERS", list);
			writeFile(inf.getFile("targets.xml"), template("targets.xml", keys));
			StringBuffer props = new StringBuffer();
			Map map = getServerProperties(defaultServer);
			map.put("module.name", getRootFolder().getName());
			for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
				Map.Entry entry = (Map.Entry) it.next();
				props.append(entry.getKey()).append('=').append(((String) entry.getValue()).replace("\\", "\\\\")).append('\n');
			}
			writeFile(inf.getFile("build.properties"), props.toString());
			if (fixClassPath && defaultServer != null)
				fixClassPath(JavaCore.create(getRootFolder().getProject()));
		} catch (CoreException e) {
			J2EEPlugin.log(e);
		}
	}

	/** Keys filled into every template: MODULE, PROJECT, SERVER, INF. */
	protected HashMap getTemplateKeys() {
		HashMap keys = new HashMap();
		keys.put("MODULE", getRootFolder().getName());
		keys.put("PROJECT", getRootFolder().getProject().getName());
		keys.put("SERVER", defaultServer == null ? "" : defaultServer.getName());
		keys.put("INF", getInfFolderName());
		return keys;
	}

	protected String template(String name, HashMap keys) throws CoreException {
		String path = getTemplateFolder() + "/" + name;
		if (FileTemplate.class.getResource(path) == null)
			path = "common/" + name;
		return new FileTemplate(null, path).getResolvedBuffer(keys).toString();
	}

	/** The definition's properties, home and deploy folders, resolved; sorted by name. */
	public static Map getServerProperties(ServerDefinition server) {
		TreeMap map = new TreeMap();
		if (server == null)
			return map;
		for (Iterator it = server.getProperties().iterator(); it.hasNext();) {
			ServerDefinitionProperty property = (ServerDefinitionProperty) it.next();
			putResolved(map, server, property.getId(), property.getDefaultValue());
		}
		putResolved(map, server, "server.name", server.getName());
		putResolved(map, server, "serverHome", server.getServerHome());
		putResolved(map, server, "webModulesDeployDirectory", server.getWebModulesDeployDirectory());
		putResolved(map, server, "ejbModulesDeployDirectory", server.getEjbModulesDeployDirectory());
		putResolved(map, server, "earModulesDeployDirectory", server.getEarModulesDeployDirectory());
		return map;
	}

	private static void putResolved(Map map, ServerDefinition server, String key, String value) {
		if (key != null && value != null)
			map.put(key, server.resolveProperties(value));
	}

	/** Writes the file unless it already holds these contents. */
	protected void writeFile(IFile file, String contents) throws CoreException {
		try {
			byte[] bytes = contents.getBytes("UTF-8");
			if (file.exists()) {
				if (contents.equals(new FileTemplate(file.getLocation().toFile().getParentFile(), file.getName()).getResolvedBuffer(null).toString()))
					return;
				file.setContents(new ByteArrayInputStream(bytes), true, false, null);
			} else {
				file.create(new ByteArrayInputStream(bytes), true, null);
			}
		} catch (UnsupportedEncodingException e) {
			J2EEPlugin.log(e);
		}
	}

	protected void createFolder(IFolder folder) throws CoreException {
		if (!folder.exists()) {
			if (folder.getParent() instanceof IFolder)
				createFolder((IFolder) folder.getParent());
			folder.create(true, true, null);
		}
	}

	/** Sets the server's class path variable and adds its project class path to the project. */
	protected void fixClassPath(IJavaProject javaProject) throws CoreException {
		Util.addClasspathVariable(defaultServer.getClasspathVariableName(), defaultServer.getClasspathVariable());
		Util.addClasspathItems(defaultServer, defaultServer.getProjectClassPath(), javaProject);
	}
}
