/*
 * Builds a Java project holding web, EJB and empty EAR folders. The first test drives the EAR
 * wizard's tree, menus and fields to write application.xml, runs the EAR module's deploy task into
 * a temporary directory, and edits the file in the EAR editor. The second test writes a definition
 * with a client module and two security roles through EarCreater and reads it back. Each test
 * starts from the project made in createModules and ends in deleteProject, which restores the
 * display's exception handler, closes any open dialog and editors, and deletes the project.
 */
package com.brarario.jdt.j2ee.ui.ear.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.brarario.jdt.j2ee.core.ApplicationModule;
import com.brarario.jdt.j2ee.core.EarDefinition;
import com.brarario.jdt.j2ee.core.Project;
import com.brarario.jdt.j2ee.templates.EJBCreater;
import com.brarario.jdt.j2ee.templates.EarCreater;
import com.brarario.jdt.j2ee.templates.WebCreater;
import com.brarario.jdt.j2ee.ui.ear.EarEditor;
import com.brarario.jdt.j2ee.ui.wizards.EarWizard;
import com.brarario.ui.wizards.web.tests.Ui;

import java.io.File;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.function.Consumer;
import java.util.zip.ZipFile;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Job J23 (EAR module: wizard, deploy, editor) and the application.xml read/write rules. */
public class EarTest {
	/**
	 * Created fresh for each test in createModules and deleted with its contents in deleteProject.
	 */
	private IProject project;
	/**
	 * Set only by the wizard test; deleteProject closes it when a test fails before the wizard
	 * finishes.
	 */
	private WizardDialog dialog;
	/**
	 * The display's own exception handler, saved so deleteProject can put it back after the test
	 * replaces it.
	 */
	private Consumer<RuntimeException> handler;

	@Before
	public void createModules() throws Exception {
		handler = Display.getCurrent().getRuntimeExceptionHandler();
		Display.getCurrent().setRuntimeExceptionHandler(e -> { throw e; }); // a failing listener fails the test
		project = Ui.javaProject("earTest");
		new WebCreater(project.getFolder("web"), null, new Project(project)).createModule();
		new EJBCreater(project.getFolder("ejb"), null, Project.findProject(project)).createModule();
		project.getFolder("ear").create(true, true, null);
		// The bin folder is created only when the Java project does not already have it, since
		// creating an existing folder fails.
		if (!project.getFolder("bin").exists())
			project.getFolder("bin").create(true, true, null);
		Project.getWorkspaceProjects();
	}

	@After
	public void deleteProject() throws Exception {
		// Restored first, so the cleanup below runs under the display's normal handler.
		Display.getCurrent().setRuntimeExceptionHandler(handler);
		if (dialog != null)
			dialog.close();
		page().closeAllEditors(false);
		project.delete(true, true, null);
	}

	private static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	/** Runs the item of the tree's context menu. */
	private static void menu(Tree tree, String action) {
		// The Show event lets the menu's listeners fill in its items before they are searched by
		// text; a name with no matching item does nothing, and every item with that text is run.
		Menu menu = tree.getMenu();
		menu.notifyListeners(SWT.Show, new Event());
		for (int i = 0; i < menu.getItemCount(); i++)
			if (menu.getItem(i).getText().equals(action))
				menu.getItem(i).notifyListeners(SWT.Selection, new Event());
	}

	private static Tree earTree(Control root) {
		// Returns the first tree whose first item holds an EarDefinition.Element, which tells the
		// EAR tree apart from other trees in the same shell or window.
		for (Iterator i = Ui.find(root, Tree.class, null).iterator(); i.hasNext();) {
			Tree tree = (Tree) i.next();
			if (tree.getItemCount() > 0 && tree.getItem(0).getData() instanceof EarDefinition.Element)
				return tree;
		}
		throw new AssertionError("no EAR tree");
	}

	private static void select(Tree tree, TreeItem item) {
		// Sets the widget's selection before handing the item to Ui.select, so code that reads the
		// tree's selection sees the same item.
		tree.setSelection(item);
		Ui.select(tree, item);
	}

	/**
	 * Fills the first text field Ui.first finds for the label; the cast fails if that control is
	 * not a Text.
	 */
	private static void type(Control root, String label, String text) {
		((Text) Ui.first(root, Text.class, label)).setText(text);
	}

	@Test
	public void earWizardListsModulesDeployPacksAndEditorSaves() throws Exception {
		EarWizard wizard = new EarWizard();
		wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(project.getFolder("ear")));
		dialog = Ui.open(wizard);
		Control shell = dialog.getShell();
		Tree tree = earTree(shell);
		// The two menu actions add a web module and an EJB module, which become the root item's
		// first and second children below.
		menu(tree, "Add web module");
		menu(tree, "Add ejb module");
		type(shell, "display-name", "Shop");
		select(tree, tree.getItem(0).getItem(0));
		type(shell, "web-uri", "shop.war");
		type(shell, "context-root", "/shop");
		type(shell, "Linked web module", "web");
		select(tree, tree.getItem(0).getItem(1));
		type(shell, "Linked ejb module", "ejb");
		type(shell, "Linked web module", "x"); // ignored: no web module is selected
		// Linking both modules is not enough to finish; canFinish turns true only after the Add...
		// button is pressed.
		assertFalse(wizard.canFinish());
		Ui.select(Ui.first(shell, Button.class, "&Add..."), null);
		assertTrue(wizard.canFinish());
		assertTrue(wizard.performFinish());

		IFile xml = project.getFile("ear/META-INF/application.xml");
		// The fragment expects the display name, then the web module with its uri and context
		// root, then the EJB module as myBean.jar, indented one tab per nesting level; indexOf > 0
		// also requires text before the display name.
		assertTrue(Ui.read(xml).indexOf("<display-name>Shop</display-name>\n\t<module>\n\t\t<web>\n\t\t\t<web-uri>shop.war</web-uri>\n"
			+ "\t\t\t<context-root>/shop</context-root>\n\t\t</web>\n\t</module>\n\t<module>\n\t\t<ejb>myBean.jar</ejb>\n") > 0);
		ApplicationModule ear = (ApplicationModule) Project.findProject(project).findModule("ear");
		File deployDir = Files.createTempDirectory("ears").toFile();
		// Runs the deploy task with the target directory passed as a property; the test then
		// expects ear.ear, named after the ear folder, holding application.xml and both module
		// archives.
		ear.runTask(new String[] { "deploy" }, "earModulesDeployDirectory=" + deployDir, "META-INF");
		ZipFile zip = new ZipFile(new File(deployDir, "ear.ear"));
		assertNotNull(zip.getEntry("META-INF/application.xml"));
		assertNotNull(zip.getEntry("shop.war"));
		assertNotNull(zip.getEntry("myBean.jar"));
		zip.close();

		IEditorPart editor = IDE.openEditor(page(), xml);
		// The editor's class name is the failure message, so a wrong editor for application.xml
		// shows which one opened.
		assertTrue(editor.getClass().getName(), editor instanceof EarEditor);
		Control window = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		Text contextRoot = (Text) Ui.first(window, Text.class, "context-root");
		tree = earTree(window);
		// Selecting the web module fills the context-root field that was found before the
		// selection, so the same Text widget serves each selected element.
		select(tree, tree.getItem(0).getItem(0));
		assertEquals("/shop", contextRoot.getText());
		contextRoot.setText("/shop2");
		// Typing in the field marks the editor dirty, and saving writes the new context root back
		// to application.xml.
		assertTrue(editor.isDirty());
		editor.doSave(null);
		assertFalse(editor.isDirty());
		assertTrue(Ui.read(xml).indexOf("<context-root>/shop2</context-root>") > 0);
		// The mapping from web-uri to linked module survives the save as a link property; the "x"
		// typed while the EJB module was selected did not replace the "web" link.
		assertEquals("web", ApplicationModule.readDefinition(xml).getLinks().getProperty("shop.war"));
	}

	@Test
	public void applicationXmlRoundTripsModulesRolesAndDescriptions() throws Exception {
		EarDefinition definition = new EarDefinition();
		// The ampersand checks that the display name is escaped on writing and unescaped on
		// reading.
		definition.getEarDefinition().getValues().put("display-name", "A & B");
		definition.getEarDefinition().getValues().put("description", "the EAR");
		// The element from newElement(2) carries its uri under "application-client uri" and goes
		// in the modules list; the newElement(4) elements go in the roles list.
		EarDefinition.Element client = definition.newElement(2);
		client.getValues().put("application-client uri", "client.jar");
		definition.getModules().add(client);
		EarDefinition.Element role = definition.newElement(4);
		role.getValues().put("description", "may all");
		role.getValues().put("role-name", "admin");
		definition.getRoles().add(role);
		// This role has no description, so its written security-role opens straight onto
		// role-name, and on reading its description comes back as an empty string.
		EarDefinition.Element plain = definition.newElement(4);
		plain.getValues().put("role-name", "guest");
		definition.getRoles().add(plain);
		// The base location is written as the relative path "ear" and must read back as the same
		// path.
		definition.setBaseLocation(new Path("ear"));
		new EarCreater(definition, null, Project.findProject(project)).createModule();

		IFile xml = project.getFile("ear/META-INF/application.xml");
		assertTrue(Ui.read(xml).indexOf("<security-role>\n\t\t<role-name>guest</role-name>") > 0);
		EarDefinition read = ApplicationModule.readDefinition(xml);
		assertEquals("A & B", read.getDisplayName());
		assertEquals("the EAR", read.getEarDefinition().getValues().get("description"));
		assertEquals("client.jar", ((EarDefinition.Element) read.getModules().get(0)).getValues().get("application-client uri"));
		EarDefinition.Element readRole = (EarDefinition.Element) read.getRoles().get(0);
		assertEquals("may all", readRole.getValues().get("description"));
		assertEquals("admin", readRole.getValues().get("role-name"));
		assertEquals("", ((EarDefinition.Element) read.getRoles().get(1)).getValues().get("description"));
		assertEquals(new Path("ear"), read.getBaseLocation());
	}
}
