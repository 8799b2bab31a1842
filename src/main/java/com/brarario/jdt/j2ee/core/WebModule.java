/*
 * Represents a web module rooted at a project folder whose descriptor is web.xml inside WEB-INF.
 * It compiles a JSP in two steps: Jasper (through LombozJspC) turns the JSP text into Java source,
 * and the project's JDT compiler compiles that source in memory. Compile problems are mapped back
 * onto the JSP as problem markers. A full build touches every JSP so that later resource events
 * trigger recompiles, while an incremental build handles one changed file. The static doRefresh
 * flag, shared by all instances, decides whether marker collection runs at all.
 */
package com.brarario.jdt.j2ee.core;

import com.brarario.jasper.JspParseInfo;
import com.brarario.jasper.LombozJspC;
import com.brarario.jdt.j2ee.J2EEPlugin;
import com.brarario.jdt.j2ee.Util;
import com.brarario.jdt.j2ee.Visitor;
import com.brarario.jdt.j2ee.core.jasper.JasperNameEnvironment;
import com.brarario.jdt.j2ee.templates.ModuleCreater;
import com.brarario.jdt.j2ee.templates.WebCreater;
import com.brarario.jdt.j2ee.ui.preferences.J2EEPreferencePage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Map;
import java.util.Vector;

import org.apache.jasper.JasperException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.internal.compiler.CompilationResult;
import org.eclipse.jdt.internal.compiler.ICompilerRequestor;
import org.eclipse.jdt.internal.compiler.IProblemFactory;
import org.eclipse.jdt.internal.compiler.env.ICompilationUnit;
import org.eclipse.jdt.internal.compiler.env.INameEnvironment;
import org.eclipse.jdt.internal.eval.IRequestor;
import org.eclipse.ui.views.properties.IPropertySource;

public class WebModule extends Module {
	INameEnvironment environment;

	Map options;

	ModuleProperties moduleProperties;

	IRequestor requestor;

	IProblemFactory problemFactory;

	/**
	 * Global switch shared by every WebModule; while false, refreshContainerProblems returns at
	 * once and gathers no JSP markers.
	 */
	public static boolean doRefresh = true;

	/**
	 * Old markers are cleared before the preference is checked, so with JSP compiling turned off
	 * the file ends up with no markers. A JasperException becomes markers on the JSP, while any
	 * other failure is only logged.
	 */
	public void compileJsp(final IProject project, final IFile jsp) {
		clearProblems(jsp);
		try {
			if (J2EEPreferencePage.isCompileJspEnabled()) {
				internalCompileJsp(project, jsp);
			}
		} catch (JasperException e) {
			ArrayList problems = JspProblem.createJspProblemMarker("JSP Parsing Error:", e, jsp);
			setProblems(problems);
		} catch (Exception e) {
			J2EEPlugin.log(e);
		}
	}

	/**
	 * The generated Java source is wrapped in an in-memory compilation unit named after the
	 * generated class, for example class Foo in file Foo.java. Nothing is written to disk.
	 */
	public void internalCompileJsp(IProject project, IFile theJsp) throws CoreException, Exception {
		JspParseInfo jspInfo = parseJSP(theJsp);
		final char[] source = jspInfo.getJavaCode().toCharArray();
		final String javaFile = jspInfo.getClassName() + ".java";
		final String mainClass = jspInfo.getClassName();
		ICompilationUnit unit = new ICompilationUnit() {
			public char[] getFileName() {
				return javaFile.toCharArray();
			}

			public char[] getContents() {
				return source;
			}

			public char[] getMainTypeName() {
				return mainClass.toCharArray();
			}

			// No package name is supplied, so the unit is identified only by its main type name.
			public char[][] getPackageName() {
				return null;
			}

		};

		// Problems are translated through jspInfo so that marker positions point into the JSP, not
		// into the generated Java. hasErrors records whether any result carried errors.
		class CompilerRequestor implements ICompilerRequestor {
			boolean hasErrors = false;

			public void acceptResult(CompilationResult result) {
				if (result.hasProblems()) {
					ArrayList problems = JspProblem.createJspProblemMarker(jspInfo, result, theJsp, getProject(),
							getRootFolder().getProjectRelativePath().toString());
					setProblems(problems);
				}
				if (result.hasErrors()) {
					hasErrors = true;
				}
			}
		}
		CompilerRequestor requestor = new CompilerRequestor();

		getProject().getCompiler(requestor, this, javaFile).compile(new ICompilationUnit[] { unit });
	}

	/**
	 * If /WEB-INF/build.xml is missing or the lookup throws, the error is logged and the module is
	 * still built, possibly with no build file, in which case build() does nothing.
	 */
	public WebModule(Project project, IFolder folder) {
		super(project, folder);
		try {
			setBuildFile((IFile) findMember("/WEB-INF/build.xml"));
		} catch (Throwable e) {
			J2EEPlugin.log(e);
		}
		descriptorFileName = "web.xml";
		infFolderName = "WEB-INF";
	}

	public String toString() {
		return "WEB[" + getName() + "]";
	}

	/**
	 * Touching each .jsp marks it changed, so the workspace builder later recompiles it. The
	 * recursive refresh then syncs the workspace with the file system.
	 */
	public void build() {
		IFile buildFile = getBuildFile();
		if (buildFile == null) {
			return;
		}
		IProject theProject = buildFile.getProject();
		try {
			Visitor visitor = new Visitor() {
				public void visit(Object resource) {
					IFile file = (IFile) resource;
					try {
						file.touch(null);
					} catch (CoreException ce) {
						J2EEPlugin.log(ce);
					}
				}

				public void visitParent(Object resource) {
				}
			};

			String patterns[] = new String[] { "*.jsp" };
			clearProblems();
			Util.visitFiles(visitor, getRootFolder(), patterns);
			theProject.refreshLocal(IResource.DEPTH_INFINITE, null);
		} catch (Exception e) {
			J2EEPlugin.log(e);
		}
	}

	/**
	 * Reads the file's text, in its charset, and parses it as a new JSP. A null file gives null.
	 */
	public JspParseInfo parseJSP(IFile jsp) throws Exception {
		if (jsp == null) {
			return null;
		}
		// The text is decoded with the file's own charset and read one character at a time. The
		// 20000 is only the buffer's starting capacity.
		Reader reader = new InputStreamReader(jsp.getContents(), jsp.getCharset());
		StringBuffer jspBuffer = new StringBuffer(20000);
		int c = reader.read();
		while (c != -1) {
			jspBuffer.append((char) c);
			c = reader.read();
		}
		reader.close();
		// Passes isNewJsp as true, so the file is parsed even if it is not found among the root
		// folder's members.
		return forceParseJSP(jsp, jspBuffer.toString(), true);
	}

	public JspParseInfo parseJSP(IFile jsp, String jspCode) throws CoreException, Exception {
		return forceParseJSP(jsp, jspCode, false);
	}

	/**
	 * The file is parsed only when findFile locates it under the web root, or when isNewJsp is
	 * set. Otherwise the result is null. In both cases the jsp argument is what gets parsed.
	 */
	public JspParseInfo forceParseJSP(IFile jsp, String jspCode, boolean isNewJsp) throws CoreException, Exception {
		IFile jspCopy = findFile(getRootFolder().members(), jsp);
		if (jspCopy == null && isNewJsp) {
			jspCopy = jsp;
		}
		if (jspCopy != null) {
			return internalParseJSP(getProject().getProject(), jsp, jspCode);
		}
		return null;
	}

	protected JspParseInfo internalParseJSP(
		IProject project,
		IFile jsp,
		String jspCode)
		throws JasperException, CoreException, FileNotFoundException, Exception {
		LombozJspC jspc = new LombozJspC();
		String classpath = JasperNameEnvironment.jasperizedClasspath(getProject().getProject(), this, jsp.getLocation().toOSString());
		// Backslashes become forward slashes so the URI base has the same form on every OS.
		jspc.setUriBase(getRootFolder().getLocation().toOSString().replace('\\', '/'));
		// The JSP URI is its path from the web root, e.g. "/sub/index.jsp".
		return jspc.parse(
				"/" + jsp.getFullPath().makeRelativeTo(getRootFolder().getFullPath()),
				new File(jsp.getLocation().toOSString()),
				classpath,
				getProject().getProject().getLocation().toOSString().replace('\\', '/'),
				jspCode);
	}

	/**
	 * Builds Ant-style arguments such as {"-buildfile", "<path>/build.xml", "-Dpcpath=<cp>",
	 * "Foo.java"}. If the classpath lookup fails, the -Dpcpath entry is left out and the list has
	 * three entries.
	 */
	private String[] createArgumentsArray(IFile buildFile, String javaFile) {
		Vector args = new Vector();
		args.add("-buildfile");
		args.add(buildFile.getLocation().toOSString());
		try {
			args.add("-Dpcpath=" + Util.asClassPath(getProject().getProject()));
		} catch (CoreException e) {
			J2EEPlugin.log(e);
		}

		args.add(javaFile);
		String returnArgs[] = new String[args.size()];
		args.toArray(returnArgs);
		return returnArgs;
	}

	public void incrementalBuildFor(IFile jspFile) {
		incrementalBuildFor(jspFile, false);
	}

	/**
	 * If refreshServerFile returns true, it has handled the file and nothing is compiled. A lookup
	 * failure is logged and processing continues. Only files with the .jsp or .jspx extension are
	 * compiled.
	 */
	public void incrementalBuildFor(IFile jspFile, boolean isNewJsp) {
		IFile jspCopy = null;
		try {
			jspCopy = findFile(getRootFolder().members(), jspFile);
			if (refreshServerFile(jspCopy)) {
				return;
			}
		} catch (Exception e) {
			J2EEPlugin.log(e);
		}
		if (jspCopy == null && isNewJsp)
			jspCopy = jspFile;
		if (jspCopy != null && ("jsp".equals(jspCopy.getFileExtension()) || "jspx".equals(jspCopy.getFileExtension()))) {
			compileJsp(getProject().getProject(), jspCopy);
		}
	}

	public void refreshContainerProblems() {
		if (!doRefresh) {
			return;
		}
		// The parent's problems are refreshed first, then markers from .jsp and .jhtml files are
		// appended to the same list. Any marker that fails to convert is silently skipped.
		final String patterns[] = new String[] { "*.jsp", "*.jhtml" };
		super.refreshContainerProblems();
		try {
			Util.visitFiles(new Visitor() {
				public void visit(Object resource) {
					try {
						IFile file = (IFile) resource;
						IMarker[] markers = file.findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_INFINITE);
						for (int i = 0; i < markers.length; i++) {
							try {
								getProblems().add(new JspProblem(markers[i], getProject().getProject()));
							} catch (Exception e) {
							}
						}
					} catch (CoreException e1) {
						J2EEPlugin.log(e1);
					}
				}

				public void visitParent(Object resource) {
				}
			}, getRootFolder(), patterns);
		} catch (Exception e) {
		}
	}

	public void clearContainerProblems() {
		// Also covers *.inc, which marker collection does not scan.
		final String extensions[] = new String[] { "*.jsp", "*.jhtml", "*.inc" };
		try {
			Util.visitFiles(new Visitor() {
				public void visit(Object resource) {
					IFile jspFile = (IFile) resource;
					clearProblems(jspFile);
				}

				public void visitParent(Object parent) {
				}
			}, getRootFolder(), extensions);
		} catch (Exception e) {
			J2EEPlugin.log(e);
		}
	}

	public void deploy() {
		String[] tasks = new String[] { "deploy", "deployTool" };
		// The deploy build file is written first, because the tasks run from WEB-INF use it.
		getModuleCreator().storeDeployBuildFile();
		runTask(tasks, "", infFolderName);
	}

	/**
	 * The property source is created on first request and cached for later calls. Adapter types
	 * other than the two handled here give null.
	 */
	public Object getAdapter(Class adapter) {
		if (IPropertySource.class.equals(adapter)) {
			if (moduleProperties == null) {
				moduleProperties = new ModuleProperties(this);
			}
			return moduleProperties;
		}
		if (IFolder.class.equals(adapter)) {
			return getRootFolder();
		}
		return null;
	}

	public void undeploy() {
		String[] tasks = new String[] { "undeploy", "undeployTool" };
		getModuleCreator().storeUndeployBuildFile();
		runTask(tasks, "", infFolderName);
	}

	public ModuleCreater getModuleCreator() {
		// A new creator is built on every call, so it reflects the current definition and target
		// servers.
		WebCreater creater = new WebCreater(getDefinition(), getDefaultServerDefinition(), getProject());
		creater.setServers(getTargetServers());
		return creater;
	}

}
