package com.brarario.jdt.j2ee;

import com.brarario.jdt.xml.ClasspathItem;
import com.brarario.jdt.xml.ServerDefinition;

import java.io.File;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Static helpers shared by the plug-in: images, EJB and package tests, class path edits and a
 * file walker.
 */
public final class Util {

	private static final String[] EJB_INTERFACES = { "SessionBean", "EntityBean", "MessageDrivenBean" };

	private Util() {
	}

	/**
	 * Loads an image relative to the class, else relative to the plug-in's root. Never returns
	 * null: a missing image is logged and a 1x1 blank image is returned.
	 */
	public static Image createImage(String path, Class clazz) {
		try {
			InputStream in = clazz.getResourceAsStream(path);
			if (in != null) {
				try {
					return new Image(Display.getCurrent(), in);
				} finally {
					in.close();
				}
			}
			return createImageDescriptor(path).createImage();
		} catch (Exception e) {
			J2EEPlugin.log(e);
			return new Image(Display.getCurrent(), 1, 1);
		}
	}

	/** An image descriptor for a path relative to the plug-in's root. */
	public static ImageDescriptor createImageDescriptor(String path) {
		ImageDescriptor descriptor = AbstractUIPlugin.imageDescriptorFromPlugin(J2EEPlugin.getPluginId(), path);
		return descriptor == null ? ImageDescriptor.getMissingImageDescriptor() : descriptor;
	}

	/** True for a Java file whose type implements one of the EJB bean interfaces. */
	public static boolean isEJBClass(IResource resource) throws JavaModelException {
		IJavaElement element = JavaCore.create(resource);
		if (!(element instanceof ICompilationUnit))
			return false;
		IType type = ((ICompilationUnit) element).findPrimaryType();
		return type != null && implementsAny(type, EJB_INTERFACES);
	}

	public static boolean isSessionEJB(IType type) throws JavaModelException {
		return implementsAny(type, new String[] { "SessionBean" });
	}

	private static boolean implementsAny(IType type, String[] names) throws JavaModelException {
		String[] interfaces = type.getSuperInterfaceNames();
		for (int i = 0; i < interfaces.length; i++) {
			String simple = interfaces[i].substring(interfaces[i].lastIndexOf('.') + 1);
			if (Arrays.asList(names).contains(simple))
				return true;
		}
		return false;
	}

	public static boolean isJavaPackage(IResource resource) {
		return JavaCore.create(resource) instanceof IPackageFragment;
	}

	/** Sets a JDT class path variable; an empty name or value is skipped. */
	public static void addClasspathVariable(String name, String value) {
		if (name == null || name.length() == 0 || value == null || value.length() == 0)
			return;
		try {
			JavaCore.setClasspathVariable(name, new Path(value), null);
		} catch (JavaModelException e) {
			J2EEPlugin.log(e);
		}
	}

	/** Adds the definition's client class path to the project. */
	public static void fixClientClassPath(ServerDefinition definition, IJavaProject project) throws CoreException {
		addClasspathItems(definition, definition.getClientClassPath(), project);
	}

	/** Adds the definition's class path items (variable entries for VARIABLE items, else libraries) the project lacks. */
	public static void addClasspathItems(ServerDefinition definition, List items, IJavaProject project) throws CoreException {
		for (Iterator it = items.iterator(); it.hasNext();) {
			ClasspathItem item = (ClasspathItem) it.next();
			String path = definition.resolveProperties(item.getClasspath(), project);
			addEntry(project, item.getType() == ClasspathItem.VARIABLE ? JavaCore.newVariableEntry(new Path(path), null, null)
				: JavaCore.newLibraryEntry(new Path(path), null, null));
		}
	}

	/** Adds a class path variable entry such as AXIS/axis.jar to the project. */
	public static void addVarPath(IJavaProject project, String varPath) throws JavaModelException {
		addEntry(project, JavaCore.newVariableEntry(new Path(varPath), null, null));
	}

	private static void addEntry(IJavaProject project, IClasspathEntry entry) throws JavaModelException {
		IClasspathEntry[] entries = project.getRawClasspath();
		for (int i = 0; i < entries.length; i++) {
			if (entries[i].getPath().equals(entry.getPath()))
				return;
		}
		IClasspathEntry[] newEntries = new IClasspathEntry[entries.length + 1];
		System.arraycopy(entries, 0, newEntries, 0, entries.length);
		newEntries[entries.length] = entry;
		project.setRawClasspath(newEntries, null);
	}

	/** Calls the visitor for every file below root whose name matches one of the patterns. */
	public static void visitFiles(Visitor visitor, IFolder root, String[] patterns) throws CoreException {
		visit(visitor, root, patterns);
	}

	private static void visit(Visitor visitor, IContainer container, String[] patterns) throws CoreException {
		visitor.visitParent(container);
		IResource[] members = container.members();
		for (int i = 0; i < members.length; i++) {
			if (members[i] instanceof IContainer) {
				visit(visitor, (IContainer) members[i], patterns);
			} else if (matches(members[i].getName(), patterns)) {
				visitor.visit(members[i]);
			}
		}
	}

	private static boolean matches(String name, String[] patterns) {
		for (int i = 0; i < patterns.length; i++) {
			String regex = patterns[i].replace(".", "\\.").replace("*", ".*");
			if (name.matches(regex))
				return true;
		}
		return false;
	}

	/** The project's resolved class path as one path-separated string. */
	public static String asClassPath(IProject project) throws CoreException {
		return String.join(File.pathSeparator, JavaRuntime.computeDefaultRuntimeClassPath(JavaCore.create(project)));
	}

	public static ITextEditor openInEditor(IFile file) throws Exception {
		IEditorPart part = IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), file);
		return part instanceof ITextEditor ? (ITextEditor) part : null;
	}
}
