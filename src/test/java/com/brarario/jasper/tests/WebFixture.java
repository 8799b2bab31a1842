/*
 * Builds a Java project with a "web" folder that holds WEB-INF/web.xml, a TLD and a tag file, so
 * that JSP tests can run against it. The project is set up only on the first call for a name;
 * later calls return it as it is. write creates or overwrites a UTF-8 file, and the recursive
 * create first makes any missing parent folders. errors polls a file's problem markers until the
 * count of error markers matches what the caller wants or 30 seconds pass, pumping UI events
 * between polls.
 */
package com.brarario.jasper.tests;

import com.brarario.jdt.j2ee.core.Project;

import java.io.ByteArrayInputStream;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.swt.widgets.Display;

/** A Java project holding the web module "web" with the TLD and tag file of LombozJspCTest. */
public class WebFixture {

	/**
	 * When the project already exists, none of the setup below runs, so every test that uses the
	 * same name shares the files and markers left by earlier tests.
	 */
	public static IProject project(String name) throws Exception {
		IProject p = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		if (!p.exists()) {
			p.create(null);
			p.open(null);
			IProjectDescription description = p.getDescription();
			description.setNatureIds(new String[] { JavaCore.NATURE_ID });
			p.setDescription(description, null);
			// Writing a placeholder file makes write create the "src" folder before it is named as
			// a source entry.
			write(p.getFile("src/.keep"), "");
			JavaCore.create(p).setRawClasspath(new IClasspathEntry[] { JavaCore.newSourceEntry(p.getFolder("src").getFullPath()),
				JavaRuntime.getDefaultJREContainerEntry() }, p.getFolder("bin").getFullPath(), null);
			// The web.xml, TLD (taken from the shared test constant) and tag file are written
			// under web/WEB-INF, creating web, WEB-INF and tags on the way.
			write(p.getFile("web/WEB-INF/web.xml"), "<web-app/>");
			write(p.getFile("web/WEB-INF/my.tld"), LombozJspCTest.TLD);
			write(p.getFile("web/WEB-INF/tags/box.tag"), "<%@ attribute name=\"title\" required=\"true\" %>${title}");
			// This runs after every file is written, so any scan of workspace projects it makes
			// sees the finished web folder.
			Project.getWorkspaceProjects();
		}
		return p;
	}

	/**
	 * An existing file is overwritten with force and no local history; a missing one is created
	 * with force.
	 */
	public static void write(IFile file, String text) throws Exception {
		create(file.getParent());
		if (file.exists())
			file.setContents(new ByteArrayInputStream(text.getBytes("UTF-8")), true, false, null);
		else
			file.create(new ByteArrayInputStream(text.getBytes("UTF-8")), true, null);
	}

	/**
	 * Recursion climbs to the first existing ancestor or to a non-folder container, then creates
	 * top-down; for web/WEB-INF/tags with nothing present it creates web, then WEB-INF, then tags.
	 */
	private static void create(IContainer folder) throws Exception {
		if (!folder.exists() && folder instanceof IFolder) {
			create(folder.getParent());
			((IFolder) folder).create(true, true, null);
		}
	}

	/** The file's error markers, once their number is (or is not, with none) as wanted, or after 30 s. */
	public static IMarker[] errors(IFile file, boolean none) throws Exception {
		// The empty array is what a caller gets if the deadline passes before any poll.
		IMarker[] errors = new IMarker[0];
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end;) {
			IMarker[] markers = file.findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_ZERO);
			java.util.ArrayList list = new java.util.ArrayList();
			for (int i = 0; i < markers.length; i++) {
				// A marker with no severity reads as -1 and is not counted.
				if (markers[i].getAttribute(IMarker.SEVERITY, -1) == IMarker.SEVERITY_ERROR)
					list.add(markers[i]);
			}
			errors = (IMarker[]) list.toArray(new IMarker[list.size()]);
			// With none true the loop stops at zero errors; with none false it stops at the first
			// non-empty result.
			if ((errors.length == 0) == none)
				break;
			// Events are pumped only on a UI thread, because Display.getCurrent is null on any
			// other thread.
			while (Display.getCurrent() != null && Display.getCurrent().readAndDispatch())
				;
			Thread.sleep(100);
		}
		return errors;
	}
}
