/*
 * Checks the Project and Module model on a real web module. Setup makes the project "coreTest",
 * whose source folder is the project root, with the JRE and the servlet and JSP jars from the
 * plugin's lib folder on its classpath. WebCreater then writes modules/web with two target
 * servers, and the workspace projects are rescanned. The tests check that lookups return the same
 * cached objects across rescans, that targets.xml keeps the default server first and saves
 * changes, that deploy and undeploy copy and remove files, and that saving a JSP marks its Java
 * errors.
 */
package com.brarario.jdt.j2ee.core.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.brarario.jdt.j2ee.J2EEPlugin;
import com.brarario.jdt.j2ee.core.Module;
import com.brarario.jdt.j2ee.core.Project;
import com.brarario.jdt.j2ee.core.WebModule;
import com.brarario.jdt.j2ee.templates.WebCreater;
import com.brarario.jdt.xml.ServerDefinition;
import com.brarario.jdt.xml.TargetServer;
import com.brarario.jdt.xml.Targets;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.swt.widgets.Display;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Rules of Project and Module that the project, module, server and deploy jobs rest on. */
public class ProjectModuleTest {
	/**
	 * A fresh "coreTest" project is made before each test and deleted after it.
	 */
	private IProject project;

	/**
	 * The module folder modules/web that WebCreater fills.
	 */
	private IFolder web;

	@Before
	public void createWebModule() throws Exception {
		project = ResourcesPlugin.getWorkspace().getRoot().getProject("coreTest");
		project.create(null);
		project.open(null);
		IProjectDescription description = project.getDescription();
		description.setNatureIds(new String[] { JavaCore.NATURE_ID });
		project.setDescription(description, null);
		IPath lib = J2EEPlugin.getInstallLocation().append("lib");
		// The whole project is the source folder, so the module folder lies inside it; the servlet
		// and JSP jars come from the plugin's install location.
		JavaCore.create(project).setRawClasspath(new IClasspathEntry[] { JavaCore.newSourceEntry(project.getFullPath()),
			JavaCore.newContainerEntry(JavaRuntime.newDefaultJREContainerPath()),
			JavaCore.newLibraryEntry(lib.append("servlet-api.jar"), null, null),
			JavaCore.newLibraryEntry(lib.append("jsp-api.jar"), null, null) }, null);
		web = project.getFolder("modules/web");
		WebCreater creater = new WebCreater(web, null, new Project(project));
		// The first name in the list becomes the default server, as the targets test checks.
		creater.setServers(new ArrayList(Arrays.asList(new String[] { "Server A", "Server B" })));
		creater.createModule();
		Project.getWorkspaceProjects();
	}

	@After
	public void deleteProject() throws Exception {
		project.delete(true, null);
	}

	/**
	 * The first element of getTargetServers is a Targets whose own list holds the TargetServer
	 * entries; it throws if the module has no targets.
	 */
	private List servers(Module module) {
		return ((Targets) module.getTargetServers().get(0)).getTargetServers();
	}

	@Test
	public void modulesFoundByFolderAndFileAreTheSameObjects() throws Exception {
		// These build files are written by WebCreater and are expected to stay out of a
		// deployment.
		assertTrue(web.getFile("WEB-INF/build.xml").exists());
		assertTrue(web.getFile("WEB-INF/build.properties").exists());
		Project p = Project.findProject(project);
		assertTrue(p.isValidWebContainer(web));
		assertFalse(p.isValidEjbContainer(web));
		assertFalse(p.isValidWebContainer(project.getFolder("modules")));
		// getContainers maps the module folder to its Module, and it holds exactly one entry here.
		Module module = (Module) p.getContainers().get(web);
		assertTrue(module instanceof WebModule);
		assertEquals(1, p.getContainers().size());
		assertSame(module, p.findModule("web"));
		// A file inside the module folder resolves to that module, and a file outside every module
		// resolves to null.
		assertSame(module, p.getModule(web.getFile("index.jsp")));
		assertNull(p.getModule(project.getFile("other.jsp")));
		List servers = servers(module);
		// The workspace is rescanned here; the identity checks after it require the cached
		// Project, Module and TargetServer objects to survive.
		Project.getWorkspaceProjects();
		assertSame(p, Project.findProject(project));
		assertSame(module, p.getContainers().get(web));
		assertSame(servers.get(0), servers(module).get(0));
	}

	@Test
	public void targetServersReadFromTargetsXmlDefaultFirst() throws Exception {
		Module module = Project.findProject(project).findModule("web");
		TargetServer second = (TargetServer) servers(module).get(1);
		assertEquals("Server A", ((TargetServer) servers(module).get(0)).getName());
		assertEquals(web.getFile("WEB-INF/targets.xml"), second.getIFile());
		// The chosen server moves to index 0; a new WebModule on the same folder then reads
		// targets.xml again and sees B before A, which shows the change was saved.
		module.changeDefaultServer(second, true);
		assertSame(second, servers(module).get(0));
		List reread = servers(new WebModule(Project.findProject(project), web));
		assertEquals("Server B", ((TargetServer) reread.get(0)).getName());
		assertEquals("Server A", ((TargetServer) reread.get(1)).getName());
	}

	@Test
	public void deployCopiesModuleIntoServerDeployFolderAndUndeployRemovesIt() throws Exception {
		File deployDir = Files.createTempDirectory("webapps").toFile();
		final ServerDefinition server = new ServerDefinition();
		server.setName("Server A");
		server.setWebModulesDeployDirectory(deployDir.getPath());
		// The anonymous subclass supplies a server whose deploy directory is the temp folder, so
		// deploy targets it.
		WebModule module = new WebModule(Project.findProject(project), web) {
			public ServerDefinition getDefaultServerDefinition() {
				return server;
			}
		};
		web.getFile("index.jsp").create(new ByteArrayInputStream("<html/>".getBytes()), true, null);
		// The module is copied to deployDir/web, named after the module folder, including
		// WEB-INF/web.xml but not build.xml.
		module.deploy();
		assertTrue(new File(deployDir, "web/index.jsp").isFile());
		assertTrue(new File(deployDir, "web/WEB-INF/web.xml").isFile());
		assertFalse(new File(deployDir, "web/WEB-INF/build.xml").exists());
		module.undeploy();
		assertFalse(new File(deployDir, "web").exists());
		deployDir.delete();
	}

	/** Saves the JSP, waits for the module job that compiles it, and counts its error markers. */
	private int errorsAfterSave(IFile jsp, String source) throws Exception {
		// Writes the source, then loops without a time limit: it pumps events, sleeps 100 ms and
		// ends only when no job named "J2EE modules" remains.
		if (jsp.exists())
			jsp.setContents(new ByteArrayInputStream(source.getBytes()), true, false, null);
		else
			jsp.create(new ByteArrayInputStream(source.getBytes()), true, null);
		for (boolean busy = true; busy;) {
			// This needs a UI thread, because Display.getCurrent is null elsewhere.
			while (Display.getCurrent().readAndDispatch())
				;
			Thread.sleep(100);
			Job[] jobs = Job.getJobManager().find(null);
			busy = false;
			for (int i = 0; i < jobs.length; i++)
				busy |= "J2EE modules".equals(jobs[i].getName());
		}
		int errors = 0;
		// Only error-severity markers on the file itself are counted; a marker without severity
		// reads as 0.
		IMarker[] markers = jsp.findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_ZERO);
		for (int i = 0; i < markers.length; i++)
			errors += markers[i].getAttribute(IMarker.SEVERITY, 0) == IMarker.SEVERITY_ERROR ? 1 : 0;
		return errors;
	}

	@Test
	public void savingAJspCompilesItAndMarksJavaErrorsUntilFixed() throws Exception {
		IFile jsp = web.getFile("broken.jsp");
		// Assigning a string to an int gives one error, and the corrected source must clear it.
		assertEquals(1, errorsAfterSave(jsp, "<html><% int x = \"text\"; %></html>"));
		assertEquals(0, errorsAfterSave(jsp, "<html><% int x = 1; %></html>"));
	}
}
