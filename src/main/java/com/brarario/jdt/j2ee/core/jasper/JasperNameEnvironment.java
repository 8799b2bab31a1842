/*
 * Resolves type and module lookups for compiling a JSP's generated servlet. Each lookup asks the
 * wrapped environment first and falls back to a batch FileSystem over the JSP runtime classpath,
 * which is built on first use. That classpath is computed once in the constructor from the
 * plug-in's servlet and JSP API jars, the project's output folder, WEB-INF/classes, the jars in
 * WEB-INF/lib and the default server's project class path, and any entry missing on disk is
 * dropped. The same list, joined with the path separator, is what Jasper is given. cleanup
 * releases both environments, and the next lookup rebuilds the FileSystem.
 */
package com.brarario.jdt.j2ee.core.jasper;

import com.brarario.jdt.j2ee.J2EEPlugin;
import com.brarario.jdt.j2ee.core.WebModule;
import com.brarario.jdt.xml.ClasspathItem;
import com.brarario.jdt.xml.ServerDefinition;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.compiler.CharOperation;
import org.eclipse.jdt.internal.compiler.batch.FileSystem;
import org.eclipse.jdt.internal.compiler.env.IModuleAwareNameEnvironment;
import org.eclipse.jdt.internal.compiler.env.INameEnvironment;
import org.eclipse.jdt.internal.compiler.env.NameEnvironmentAnswer;
import org.eclipse.jdt.internal.core.DefaultWorkingCopyOwner;
import org.eclipse.jdt.internal.core.JavaProject;
import org.eclipse.jdt.internal.core.SearchableEnvironment;

/**
 * Name environment of a JSP's generated servlet: types are looked up in the project first, then on
 * the JSP runtime classpath (servlet and JSP APIs, the project's output folder, WEB-INF/classes,
 * WEB-INF/lib, the target server's jars).
 */
public class JasperNameEnvironment extends SearchableEnvironment {

	/**
	 * Consulted before the runtime classpath; setInternal can replace it, and cleanup is forwarded
	 * to it.
	 */
	private INameEnvironment internal;

	/**
	 * Null until the first lookup needs it, and set back to null by cleanup.
	 */
	private FileSystem runtime;

	private String[] runtimeClasspath;

	/**
	 * Simple name of the unit being compiled; any lookup of it answers null.
	 */
	private String mainTypeName;

	public JasperNameEnvironment(INameEnvironment env, IJavaProject javaProject, WebModule module, String fileName)
		throws JavaModelException {
		super((JavaProject) javaProject, DefaultWorkingCopyOwner.PRIMARY);
		this.internal = env;
		// Strips the five characters of ".java" when present, so "index_jsp.java" gives
		// "index_jsp"; any other name is kept as is.
		this.mainTypeName = fileName.endsWith(".java") ? fileName.substring(0, fileName.length() - 5) : fileName;
		this.runtimeClasspath = classpathEntries(javaProject.getProject(), module);
	}

	public void setInternal(INameEnvironment env) {
		this.internal = env;
	}

	private FileSystem getRuntime() {
		if (runtime == null) {
			runtime = new FileSystem(runtimeClasspath, null, null);
		}
		return runtime;
	}

	/**
	 * Only a one-segment name equal to the main type is suppressed; a qualified name goes through
	 * the normal lookup.
	 */
	public NameEnvironmentAnswer findType(char[][] compoundTypeName, char[] moduleName) {
		// The generated servlet itself is the unit being compiled, never a type found elsewhere.
		if (compoundTypeName.length == 1 && mainTypeName.equals(new String(compoundTypeName[0]))) {
			return null;
		}
		// A module-aware environment receives the module name, while any other is asked without
		// it.
		NameEnvironmentAnswer answer = internal instanceof IModuleAwareNameEnvironment
			? ((IModuleAwareNameEnvironment) internal).findType(compoundTypeName, moduleName)
			: internal.findType(compoundTypeName);
		// The compiler takes no source model: a type of a source folder comes from its class file.
		return answer != null && !answer.isSourceType() ? answer : getRuntime().findType(compoundTypeName, moduleName);
	}

	/**
	 * Same order as the compound-name form; the main type is recognised only in the default
	 * package, where packageName is empty.
	 */
	public NameEnvironmentAnswer findType(char[] typeName, char[][] packageName, char[] moduleName) {
		if (packageName.length == 0 && mainTypeName.equals(new String(typeName))) {
			return null;
		}
		NameEnvironmentAnswer answer = internal instanceof IModuleAwareNameEnvironment
			? ((IModuleAwareNameEnvironment) internal).findType(typeName, packageName, moduleName)
			: internal.findType(typeName, packageName);
		// A null or source-type answer falls through to the runtime FileSystem, which may itself
		// answer null.
		return answer != null && !answer.isSourceType() ? answer : getRuntime().findType(typeName, packageName, moduleName);
	}

	public char[][] getModulesDeclaringPackage(char[][] packageName, char[] moduleName) {
		// Starts from the wrapped environment's modules, or the superclass's when that environment
		// is not module-aware.
		char[][] modules = internal instanceof IModuleAwareNameEnvironment
			? ((IModuleAwareNameEnvironment) internal).getModulesDeclaringPackage(packageName, moduleName)
			: super.getModulesDeclaringPackage(packageName, moduleName);
		// A package such as javax is declared by the JRE's modules and by the JSP runtime's jars.
		char[][] runtimeModules = getRuntime().getModulesDeclaringPackage(packageName, moduleName);
		// Adds each runtime module not yet listed, so a module named by both sources appears once.
		for (int i = 0; runtimeModules != null && i < runtimeModules.length; i++) {
			if (modules == null || !CharOperation.containsEqual(modules, runtimeModules[i]))
				modules = CharOperation.arrayConcat(modules, runtimeModules[i]);
		}
		return modules;
	}

	/**
	 * After this, a later lookup builds a new runtime FileSystem.
	 */
	public void cleanup() {
		internal.cleanup();
		if (runtime != null) {
			runtime.cleanup();
			runtime = null;
		}
	}

	/**
	 * The JSP runtime classpath as one path-separator string, as Jasper takes it.
	 */
	public static String jasperizedClasspath(IProject project, WebModule module, String jspOsPath) {
		// Uses the same entries the name environment searches, so existing entries a and b give
		// "a:b" on Unix or "a;b" on Windows.
		return String.join(File.pathSeparator, classpathEntries(project, module));
	}

	private static String[] classpathEntries(IProject project, WebModule module) {
		ArrayList entries = new ArrayList();
		// The API jars come from the plug-in's install location, not from the project.
		IPath lib = J2EEPlugin.getInstallLocation().append("lib");
		entries.add(lib.append("servlet-api.jar").toOSString());
		entries.add(lib.append("jsp-api.jar").toOSString());
		// With no module, only the two API jars are considered.
		if (module != null) {
			try {
				// The output location is workspace-relative; if findMember returns null, the
				// output folder is left out.
				IResource output = project.getWorkspace().getRoot().findMember(JavaCore.create(project).getOutputLocation());
				if (output != null)
					entries.add(output.getLocation().toOSString());
				IFolder webInf = module.getRootFolder().getFolder("WEB-INF");
				// Added whether or not it exists; the existence filter at the end removes it if
				// absent.
				entries.add(webInf.getFolder("classes").getLocation().toOSString());
				IFolder webLib = webInf.getFolder("lib");
				if (webLib.exists()) {
					IResource[] jars = webLib.members();
					for (int i = 0; i < jars.length; i++) {
						// Takes only members whose extension is jar, ignoring case; subfolders and
						// other files are skipped.
						if ("jar".equalsIgnoreCase(jars[i].getFileExtension()))
							entries.add(jars[i].getLocation().toOSString());
					}
				}
				ServerDefinition server = module.getDefaultServerDefinition();
				if (server != null) {
					for (Iterator i = server.getProjectClassPath().iterator(); i.hasNext();) {
						ClasspathItem item = (ClasspathItem) i.next();
						// The definition's properties are expanded before the text is made into a
						// path.
						String path = server.resolveProperties(item.getClasspath(), JavaCore.create(project));
						// VARIABLE entries are relative to a classpath variable.
						IPath resolved = item.getType() == ClasspathItem.VARIABLE ? JavaCore.getResolvedVariablePath(new Path(path)) : new Path(path);
						// A variable that does not resolve gives null, and that entry is skipped.
						if (resolved != null)
							entries.add(resolved.toOSString());
					}
				}
			} catch (Exception e) {
				// Any failure is logged and ends the collection, and the entries gathered so far
				// are kept.
				J2EEPlugin.log(e);
			}
		}
		// Removes paths that are missing from the file system, so FileSystem and Jasper see only
		// existing entries.
		for (Iterator i = entries.iterator(); i.hasNext();) {
			if (!new File((String) i.next()).exists())
				i.remove();
		}
		return (String[]) entries.toArray(new String[entries.size()]);
	}
}
