/*
 * Turns a target server's server definition into a new Java application launch configuration and
 * launches it. The start path uses the requested mode; the stop path runs the stop class in run
 * mode. Both look up the definition by the server's name and register its classpath variable. Both
 * then build an explicit classpath from the project's JRE entry and the server class path, and set
 * main type, arguments and working directory after property resolution. Every call creates a fresh
 * configuration under a generated name.
 */
package com.brarario.jdt.j2ee.launcher;

import com.brarario.jdt.j2ee.J2EEPlugin;
import com.brarario.jdt.j2ee.Util;
import com.brarario.jdt.xml.ClasspathItem;
import com.brarario.jdt.xml.ServerDefinition;
import com.brarario.jdt.xml.TargetServer;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.launching.IJavaLaunchConfigurationConstants;
import org.eclipse.jdt.launching.IRuntimeClasspathEntry;
import org.eclipse.jdt.launching.JavaRuntime;

/**
 * Starts and stops a target server's JVM as a Java application launch built from its server
 * definition: main class, server class path, program and VM arguments and working directory,
 * each resolved against the definition's properties and the project's VM.
 */
public class J2EELaunchConfiguration
{
	/**
	 * Launches the server's start class in the given mode (ILaunchManager.RUN_MODE or DEBUG_MODE).
	 */
	public static void run(IProject project, TargetServer server, String mode) throws Exception
	{
		// Throws when no definition carries the server's name, before anything is launched.
		ServerDefinition definition = getDefinition(server);
		launch(project, definition, definition.getName(), definition.getStartClass(), definition.getStartProgramArguments(),
			definition.getStartVmParameters(), definition.getStartWorkingDirectory(), mode);
	}

	/**
	 * Launches the server's stop class, which tells the running server to shut down.
	 */
	public static void stop(IProject project, TargetServer server) throws Exception
	{
		ServerDefinition definition = getDefinition(server);
		// The " stop" suffix keeps the stop launch's name apart from the start launch; stopping
		// always uses RUN_MODE.
		launch(project, definition, definition.getName() + " stop", definition.getStopClass(), definition.getStopProgramArguments(),
			definition.getStopVmParameters(), definition.getStopWorkingDirectory(), ILaunchManager.RUN_MODE);
	}

	private static ServerDefinition getDefinition(TargetServer server) throws Exception
	{
		ServerDefinition definition = J2EEPlugin.getDefault().getServerDefinitionManager().getDefinitionNamed(server.getName());
		if (definition == null)
			throw new Exception("No server definition named " + server.getName());
		return definition;
	}

	private static void launch(IProject project, ServerDefinition definition, String name, String mainClass,
		String programArgs, String vmArgs, String workingDir, String mode) throws Exception
	{
		IJavaProject javaProject = JavaCore.create(project);
		// Variable entries of the server class path need the definition's class path variable.
		Util.addClasspathVariable(definition.getClasspathVariableName(), definition.getClasspathVariable());

		ArrayList classpath = new ArrayList();
		// The JRE entry goes first; if the project yields none, the classpath holds only the
		// server entries.
		IRuntimeClasspathEntry jre = JavaRuntime.computeJREEntry(javaProject);
		if (jre != null)
			classpath.add(jre.getMemento());
		for (Iterator it = definition.getServerClassPath().iterator(); it.hasNext();)
		{
			ClasspathItem item = (ClasspathItem) it.next();
			Path path = new Path(resolve(definition, item.getClasspath(), javaProject));
			// VARIABLE items become variable entries, which rely on the variable registered above;
			// every other item becomes an archive entry.
			IRuntimeClasspathEntry entry = item.getType() == ClasspathItem.VARIABLE ? JavaRuntime.newVariableRuntimeClasspathEntry(path)
				: JavaRuntime.newArchiveRuntimeClasspathEntry(path);
			// Marked as user classes, so the entry goes on the application classpath rather than
			// the boot path.
			entry.setClasspathProperty(IRuntimeClasspathEntry.USER_CLASSES);
			// The classpath attribute holds mementos, the string form of each entry.
			classpath.add(entry.getMemento());
		}

		ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
		ILaunchConfigurationWorkingCopy config = manager.getLaunchConfigurationType(
			IJavaLaunchConfigurationConstants.ID_JAVA_APPLICATION).newInstance(null, manager.generateLaunchConfigurationName(name));
		config.setAttribute(IJavaLaunchConfigurationConstants.ATTR_PROJECT_NAME, project.getName());
		config.setAttribute(IJavaLaunchConfigurationConstants.ATTR_MAIN_TYPE_NAME, resolve(definition, mainClass, javaProject));
		config.setAttribute(IJavaLaunchConfigurationConstants.ATTR_PROGRAM_ARGUMENTS, resolve(definition, programArgs, javaProject));
		config.setAttribute(IJavaLaunchConfigurationConstants.ATTR_VM_ARGUMENTS, resolve(definition, vmArgs, javaProject));
		config.setAttribute(IJavaLaunchConfigurationConstants.ATTR_WORKING_DIRECTORY, resolve(definition, workingDir, javaProject));
		// With the default classpath off, the launch uses only the list built above.
		config.setAttribute(IJavaLaunchConfigurationConstants.ATTR_DEFAULT_CLASSPATH, false);
		config.setAttribute(IJavaLaunchConfigurationConstants.ATTR_CLASSPATH, classpath);
		// Launches the unsaved working copy directly, with no progress monitor.
		config.launch(mode, null);
	}

	private static String resolve(ServerDefinition definition, String value, IJavaProject javaProject)
	{
		// A null or empty value gives null instead of an empty string, and anything else has the
		// definition's properties expanded.
		return value == null || value.length() == 0 ? null : definition.resolveProperties(value, javaProject);
	}
}
