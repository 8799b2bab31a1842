/*
 * Runs the HTML, JSP and servlet wizards in a real WizardDialog against a fresh web module,
 * filling fields through widgets found by their labels and checking the written files, the web.xml
 * edits and the editor that opens. Before each test a Java project gets a web folder from
 * WebCreater and a known web.xml; after each test the dialog is closed, editors are closed without
 * saving and the project is deleted. Nested dialogs open modally inside a button press, so each is
 * answered by a Runnable queued with asyncExec before that button is pressed.
 */
package com.brarario.ui.wizards.web.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brarario.jdt.j2ee.core.Project;
import com.brarario.jdt.j2ee.templates.WebCreater;
import com.brarario.ui.wizards.web.JSPDetailWizardPage;
import com.brarario.ui.wizards.web.NewHTMLWizard;
import com.brarario.ui.wizards.web.NewHTMLWizardPage;
import com.brarario.ui.wizards.web.NewJSPWizard;
import com.brarario.ui.wizards.web.NewJSPWizardPage;
import com.brarario.ui.wizards.web.ServletWizard;
import com.brarario.ui.wizards.web.ServletWizardPage;
import com.brarario.ui.wizards.web.UseBeanSelectionDialog;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.StatusDialog;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PlatformUI;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Jobs J14 (new HTML file), J15 (new JSP) and J16 (new servlet) in a web module, as a user runs them. */
public class WebWizardsTest {
	private IProject project;
	private IFolder web;
	/**
	 * Set by each test so deleteProject can close it; a test that closes the dialog itself sets it
	 * back to null.
	 */
	private WizardDialog dialog;

	@Before
	public void createWebModule() throws Exception {
		project = Ui.javaProject("webWizards");
		web = project.getFolder("web");
		new WebCreater(web, null, new Project(project)).createModule();
		// A minimal 2.3 descriptor with display-name and welcome-file-list, so later edits can be
		// checked by where they land between those two.
		Ui.write(web.getFile("WEB-INF/web.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!DOCTYPE web-app PUBLIC "
			+ "\"-//Sun Microsystems, Inc.//DTD Web Application 2.3//EN\" \"http://java.sun.com/dtd/web-app_2_3.dtd\">\n<web-app>\n"
			+ "  <display-name>shop</display-name>\n  <welcome-file-list>\n    <welcome-file>index.jsp</welcome-file>\n"
			+ "  </welcome-file-list>\n</web-app>\n");
		Project.getWorkspaceProjects();
	}

	@After
	public void deleteProject() throws Exception {
		if (dialog != null)
			dialog.close();
		// false closes editors without prompting to save, so no dialog blocks teardown.
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false);
		project.delete(true, true, null);
	}

	private static IFile activeEditorFile() {
		IEditorPart editor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
		// Null when no editor is open; otherwise the active editor is expected to edit a workspace
		// file.
		return editor == null ? null : ((IFileEditorInput) editor.getEditorInput()).getFile();
	}

	/**
	 * JFace windows store themselves as their shell's data, so the dialog's shell is found by the
	 * class of that data; throws AssertionError when no such shell is open.
	 */
	private static Shell dialogShell(Display display, Class type) {
		Shell[] shells = display.getShells();
		for (int i = 0; i < shells.length; i++)
			if (type.isInstance(shells[i].getData()))
				return shells[i];
		throw new AssertionError("no " + type.getName());
	}

	@Test
	public void newHtmlFileIsCreatedInFolderAndOpened() throws Exception {
		NewHTMLWizard wizard = new NewHTMLWizard();
		wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(web));
		dialog = Ui.open(wizard);
		NewHTMLWizardPage page = (NewHTMLWizardPage) wizard.getPage(NewHTMLWizardPage.PAGE_NAME);
		// An empty file name must keep Finish disabled.
		page.setFileName("");
		assertFalse(wizard.canFinish());
		// The .html extension is added: "index" becomes index.html.
		page.setFileName("index");
		assertTrue(wizard.performFinish());
		IFile file = web.getFile("index.html");
		assertTrue(Ui.read(file).indexOf("<html>") >= 0);
		assertEquals(file, activeEditorFile());
	}

	/** Opens the New JSP wizard on the web module with this folder and name, and adds CartBean on its second page. */
	private NewJSPWizard newJspWithCartBean(String folder, String name) throws Exception {
		// CartBean is written into src so the class chooser has a match to find.
		Ui.write(project.getFile("src/CartBean.java"), "public class CartBean {}");
		NewJSPWizard wizard = new NewJSPWizard();
		wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(web));
		dialog = Ui.open(wizard);
		((Text) Ui.first(dialog.getShell(), Text.class, "&Enter or select the parent folder:")).setText(folder);
		((NewJSPWizardPage) wizard.getPage(NewJSPWizardPage.PAGE_NAME)).setFileName(name);
		// Showing the second page creates its controls, so its Add.. button can be found.
		dialog.showPage(wizard.getPage("Second Page"));
		// Answers the useBean class chooser as a user would: types the name and takes the match.
		final Display display = dialog.getShell().getDisplay();
		// Queued before Add.. is pressed: the chooser opens modally inside that press, and its
		// event loop runs this Runnable.
		display.asyncExec(new Runnable() {
			public void run() {
				Shell shell = dialogShell(display, UseBeanSelectionDialog.class);
				((Text) Ui.first(shell, Text.class, null)).setText("CartBean");
				Table table = (Table) Ui.first(shell, Table.class, null);
				// The chooser fills its table asynchronously, so events are dispatched for up to
				// 30 seconds until the first item appears.
				for (long end = System.currentTimeMillis() + 30000; table.getItemCount() == 0 && System.currentTimeMillis() < end;)
					if (!display.readAndDispatch())
						display.sleep();
				table.getItem(0).getText();
				table.select(0);
				// The item selection and then the default button confirm the choice as a user
				// would.
				Ui.select(table, table.getItem(0));
				Ui.select(shell.getDefaultButton(), null);
			}
		});
		Ui.select(Ui.first(dialog.getShell(), Button.class, "Add.."), null);
		return wizard;
	}

	@Test
	public void newJspHasChosenPageDirectiveAndUseBean() throws Exception {
		NewJSPWizard wizard = newJspWithCartBean("webWizards/web", "cart");
		final Shell wizardShell = dialog.getShell();
		((Combo) Ui.first(wizardShell, Combo.class, "Content type:")).setText("text/xml");
		((Button) Ui.first(wizardShell, Button.class, "isErrorPage")).setSelection(true);
		assertTrue(wizard.performFinish());
		String jsp = Ui.read(web.getFile("cart.jsp"));
		// The bean id is the class name with a lowercase first letter (CartBean gives cartBean),
		// and isErrorPage comes before contentType.
		assertTrue(jsp, jsp.startsWith("<%@ page language=\"java\" isErrorPage=\"true\" contentType=\"text/xml\" %>\n"
			+ "<jsp:useBean id=\"cartBean\" class=\"CartBean\"/>\n"));
		assertEquals(web.getFile("cart.jsp"), activeEditorFile());
	}

	@Test
	public void beanIsAddedToJspOfFolderNotYetCreated() throws Exception {
		// The pages folder does not exist yet; finishing must create it and still write the bean.
		assertTrue(newJspWithCartBean("webWizards/web/pages", "about").performFinish());
		String jsp = Ui.read(web.getFile("pages/about.jsp"));
		assertTrue(jsp, jsp.indexOf("<jsp:useBean id=\"cartBean\" class=\"CartBean\"/>\n") > 0);
	}

	@Test
	public void jspDetailsTakeInheritedServletsAndKeepEachFieldsError() throws Exception {
		// A local javax.servlet.Servlet lets Base implement it directly and Page only through
		// inheritance, so both are accepted as Extends values.
		project.getFolder("src/javax").create(true, true, null);
		project.getFolder("src/javax/servlet").create(true, true, null);
		Ui.write(project.getFile("src/javax/servlet/Servlet.java"), "package javax.servlet; public interface Servlet {}");
		Ui.write(project.getFile("src/Base.java"), "import javax.servlet.*; public abstract class Base implements Servlet {}");
		Ui.write(project.getFile("src/Page.java"), "public abstract class Page extends Base {}");
		NewJSPWizard wizard = newJspWithCartBean("webWizards/web", "page");
		IWizardPage details = wizard.getPage("Second Page");
		Shell shell = dialog.getShell();
		Text superClass = (Text) Ui.first(shell, Text.class, "Extends:");
		superClass.setText("Base");
		assertTrue(details.isPageComplete());
		superClass.setText("Page");
		assertTrue(details.isPageComplete());
		((Text) Ui.first(shell, Text.class, "Buffer size:")).setText("8kb");
		((Text) Ui.first(shell, Text.class, "Error page:")).setText("web/error.jsp");
		// Once one of the buffer or error-page values is reported invalid, a valid Extends must
		// not clear that error, so the page stays incomplete.
		superClass.setText("Base");
		assertFalse(details.isPageComplete());

		// The bean list is a private field of the details page, read through reflection.
		Field field = JSPDetailWizardPage.class.getDeclaredField("useBeanDialogField");
		field.setAccessible(true);
		ListDialogField beans = (ListDialogField) field.get(details);
		ILabelProvider labels = (ILabelProvider) beans.getTableViewer().getLabelProvider();
		Image image = labels.getImage(beans.getElement(0));
		// The label provider must return the same cached image each time and dispose it when the
		// dialog closes; dialog is nulled so teardown does not close it twice.
		assertTrue(image == labels.getImage(beans.getElement(0)));
		dialog.close();
		dialog = null;
		assertTrue(image.isDisposed());
	}

	@Test
	public void newServletIsCreatedAndRegisteredInWebXml() throws Exception {
		IPackageFragment pkg = JavaCore.create(project).getPackageFragmentRoot(project.getFolder("src")).createPackageFragment("shop", true, null);
		ServletWizard wizard = new ServletWizard();
		wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(pkg));
		dialog = Ui.open(wizard);
		ServletWizardPage page = (ServletWizardPage) wizard.getPage("servletDetailsPage");
		// A type name with a space is invalid and keeps the page incomplete.
		page.setTypeName("Hello Servlet", true);
		assertFalse(page.isPageComplete());
		page.setTypeName("HelloServlet", true);
		Shell shell = dialog.getShell();
		((Text) Ui.first(shell, Text.class, "Web module:")).setText("web");
		((Text) Ui.first(shell, Text.class, "Servlet name:")).setText("Hello");
		// With a servlet name but no mapping URL the descriptor page is still incomplete.
		assertFalse(wizard.getPage("servletDescriptorPage").isPageComplete());
		((Text) Ui.first(shell, Text.class, "Mapping URL:")).setText("/hello");
		assertTrue(wizard.canFinish());
		final Display display = shell.getDisplay();
		// The init-param editor, a StatusDialog, is answered the same way as the bean chooser:
		// queued before Add.. opens it.
		display.asyncExec(new Runnable() {
			public void run() {
				Shell shell = dialogShell(display, StatusDialog.class);
				((Text) Ui.first(shell, Text.class, "Name:")).setText("greeting");
				((Text) Ui.first(shell, Text.class, "Value:")).setText("hi");
				Ui.select(shell.getDefaultButton(), null);
			}
		});
		Ui.select(Ui.first(shell, Button.class, "Add.."), null);
		assertTrue(wizard.performFinish());

		ICompilationUnit cu = pkg.getCompilationUnit("HelloServlet.java");
		assertTrue(cu.getSource(), cu.getSource().indexOf("extends HttpServlet") > 0 && cu.getSource().indexOf("void doGet(") > 0);
		String xml = Ui.read(web.getFile("WEB-INF/web.xml"));
		// Expected placement: the servlet with its init-param and then its mapping, right after
		// display-name and before welcome-file-list.
		String servlet = "<servlet>\n    <servlet-name>Hello</servlet-name>\n    <servlet-class>shop.HelloServlet</servlet-class>\n"
			+ "    <init-param>\n      <param-name>greeting</param-name>\n      <param-value>hi</param-value>\n    </init-param>\n  </servlet>\n"
			+ "  <servlet-mapping>\n    <servlet-name>Hello</servlet-name>\n    <url-pattern>/hello</url-pattern>\n  </servlet-mapping>\n"
			+ "  <welcome-file-list>";
		assertTrue(xml, xml.indexOf("<display-name>shop</display-name>\n  " + servlet) > 0);
	}

	@Test
	public void servletDescriptorKeepsEachError() throws Exception {
		IPackageFragment pkg = JavaCore.create(project).getPackageFragmentRoot(project.getFolder("src")).createPackageFragment("shop", true, null);
		ServletWizard wizard = new ServletWizard();
		wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(pkg));
		dialog = Ui.open(wizard);
		((ServletWizardPage) wizard.getPage("servletDetailsPage")).setTypeName("HelloServlet", true);
		Shell shell = dialog.getShell();
		((Text) Ui.first(shell, Text.class, "Web module:")).setText("web");
		((Text) Ui.first(shell, Text.class, "Mapping URL:")).setText("/hello");
		IWizardPage descriptor = wizard.getPage("servletDescriptorPage");
		Button load = (Button) Ui.first(shell, Button.class, "Load on Startup");
		load.setSelection(true);
		Ui.select(load, null);
		load.setSelection(false);
		Ui.select(load, null);
		assertFalse(descriptor.isPageComplete());
		// With Load on Startup checked, an empty Order keeps the page incomplete even once the
		// servlet name is set; Order 1 completes it.
		load.setSelection(true);
		Ui.select(load, null);
		((Text) Ui.first(shell, Text.class, "Servlet name:")).setText("Hello");
		assertFalse(descriptor.isPageComplete());
		((Text) Ui.first(shell, Text.class, "Order:")).setText("1");
		assertTrue(wizard.canFinish());
		// a class of that name made meanwhile: the finish fails and says so
		Ui.write(project.getFile("src/shop/HelloServlet.java"), "package shop; public class HelloServlet {}");
		// Automated mode keeps the error dialog from blocking the test; it is switched back off in
		// finally.
		ErrorDialog.AUTOMATED_MODE = true;
		try {
			assertFalse(wizard.performFinish());
		} finally {
			ErrorDialog.AUTOMATED_MODE = false;
		}
	}
}
