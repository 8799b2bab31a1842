/*
 * Steps shared by the wizard tests. javaProject sets up a workspace Java project with a src
 * folder, write and read move UTF-8 text into and out of workspace files, and open shows a wizard
 * without blocking so the test can keep driving it. find and first locate widgets by the text a
 * user sees beside them, and select fires selection events on them.
 */
package com.brarario.ui.wizards.web.tests;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Widget;

/** Shared steps of the web-wizard and EAR tests: a Java project, and widgets found as a user sees them. */
public class Ui {
	/**
	 * Creates and opens the project, gives it the Java nature, then makes src the only source
	 * entry with bin as output; project creation fails if the name is already taken.
	 */
	public static IProject javaProject(String name) throws Exception {
		IProject p = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		p.create(null);
		p.open(null);
		IProjectDescription description = p.getDescription();
		description.setNatureIds(new String[] { JavaCore.NATURE_ID });
		p.setDescription(description, null);
		p.getFolder("src").create(true, true, null);
		JavaCore.create(p).setRawClasspath(new IClasspathEntry[] { JavaCore.newSourceEntry(p.getFolder("src").getFullPath()) },
			p.getFolder("bin").getFullPath(), null);
		return p;
	}

	/**
	 * Replaces the content of an existing file or creates a new one, forcing past an out-of-sync
	 * workspace in both cases.
	 */
	public static void write(IFile file, String text) throws Exception {
		if (file.exists())
			file.setContents(new ByteArrayInputStream(text.getBytes("UTF-8")), true, false, null);
		else
			file.create(new ByteArrayInputStream(text.getBytes("UTF-8")), true, null);
	}

	/**
	 * Reads through the file's local file-system location, so it sees exactly the bytes written to
	 * disk.
	 */
	public static String read(IFile file) throws Exception {
		return new String(java.nio.file.Files.readAllBytes(file.getLocation().toFile().toPath()), "UTF-8");
	}

	public static WizardDialog open(IWizard wizard) {
		WizardDialog dialog = new WizardDialog(null, wizard);
		// With blocking off, open returns at once and the test keeps running on the UI thread
		// while the dialog is shown.
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog;
	}

	/** Controls of the type below root in creation order: with a text, the buttons of that text or the controls right after a label of that text. */
	public static List find(Control root, Class type, String text) {
		List found = new ArrayList();
		if (root instanceof Composite) {
			Control[] children = ((Composite) root).getChildren();
			for (int i = 0; i < children.length; i++) {
				// A child qualifies when text is null, when it is a Button with that text, or when
				// its previous sibling is a Label with that text; e.g. a Text right after Label
				// "Extends:" matches "Extends:". Every child is searched recursively whether or
				// not it matched.
				boolean labelled = text == null || (children[i] instanceof Button && text.equals(((Button) children[i]).getText()))
					|| (i > 0 && children[i - 1] instanceof Label && text.equals(((Label) children[i - 1]).getText()));
				if (type.isInstance(children[i]) && labelled)
					found.add(children[i]);
				found.addAll(find(children[i], type, text));
			}
		}
		return found;
	}

	/**
	 * Throws IndexOutOfBoundsException when nothing matches.
	 */
	public static Control first(Control root, Class type, String text) {
		return (Control) find(root, type, text).get(0);
	}

	/**
	 * Sends a synthetic Selection event carrying item; the widget's own state is not changed, so
	 * callers set a button's selection before calling this.
	 */
	public static void select(Widget widget, Widget item) {
		Event event = new Event();
		event.item = item;
		widget.notifyListeners(SWT.Selection, event);
	}
}
