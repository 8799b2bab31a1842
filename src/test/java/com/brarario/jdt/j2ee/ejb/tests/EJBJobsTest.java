/*
 * Drives the EJB actions and wizards as a user would, on project "ejbp" with package src/com/acme
 * and an EJB module "ejbModule". When an action's run blocks in a modal dialog, whenOpen first
 * queues a step that finds the open window, runs the step and closes the window. A failure in the
 * step is stored and rethrown by the rethrow method after the test. Wizards opened with open do
 * not block and are closed in finally. find walks the control tree by label or button text, press
 * and text simulate input, and read returns generated files as text for substring checks.
 */
package com.brarario.jdt.j2ee.ejb.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brarario.jdt.j2ee.core.Bean;
import com.brarario.jdt.j2ee.core.EJBModule;
import com.brarario.jdt.j2ee.core.Project;
import com.brarario.jdt.j2ee.templates.EJBCreater;
import com.brarario.jdt.j2ee.ui.actions.AddEJBMethodAction;
import com.brarario.jdt.j2ee.ui.actions.AddEJBToContainerAction;
import com.brarario.jdt.j2ee.ui.actions.AddNewEJBAction;
import com.brarario.jdt.j2ee.ui.actions.J2EEAction;
import com.brarario.jdt.j2ee.ui.wizards.CreateEJBBusinessMethodWizard;
import com.brarario.jdt.j2ee.ui.wizards.CreateEJBBusinessMethodsPage;
import com.brarario.jdt.j2ee.ui.wizards.CreateEJBTestClient;
import com.brarario.jdt.j2ee.ui.wizards.CreateEJBTypePage;
import com.brarario.jdt.j2ee.ui.wizards.CreateEJBWizard;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.jdt.ui.wizards.NewTypeWizardPage;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ListSelectionDialog;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Jobs J10 (new EJB), J11 (add an EJB method), J12 (add an EJB to a module, generate its files)
 * and J13 (EJB test client) through the actions and wizards as a user drives them, then the tag
 * and method-writing rules they rest on.
 */
public class EJBJobsTest {
	private IProject p;
	private IFolder pack;
	private EJBModule module;
	/**
	 * Set only by a whenOpen step that threw; rethrow raises it once the test ends.
	 */
	private Throwable failure;
	/**
	 * The display's previous handler, saved in setUp and restored in tearDown.
	 */
	private Consumer<RuntimeException> handler;

	/**
	 * Unlike Consumer, a step may throw any Throwable, so assertion errors inside dialogs can be
	 * captured.
	 */
	interface Step {
		void run(Window window) throws Throwable;
	}

	@Before
	public void setUp() throws Exception {
		handler = Display.getCurrent().getRuntimeExceptionHandler();
		Display.getCurrent().setRuntimeExceptionHandler(e -> { throw e; }); // a failing listener fails the test
		p = ResourcesPlugin.getWorkspace().getRoot().getProject("ejbp");
		p.create(null);
		p.open(null);
		IProjectDescription description = p.getDescription();
		description.setNatureIds(new String[] { JavaCore.NATURE_ID });
		p.setDescription(description, null);
		// The folders are created parent first, because IFolder.create fails when the parent is
		// missing.
		pack = p.getFolder("src/com/acme");
		p.getFolder("src").create(true, true, null);
		p.getFolder("src/com").create(true, true, null);
		pack.create(true, true, null);
		JavaCore.create(p).setRawClasspath(new IClasspathEntry[] { JavaCore.newSourceEntry(p.getFolder("src").getFullPath()),
			JavaRuntime.getDefaultJREContainerEntry() }, p.getFolder("bin").getFullPath(), null);
		// The module folder sits beside src, not inside it.
		new EJBCreater(p.getFolder("ejbModule"), null, new Project(p)).createModule();
		Project.getWorkspaceProjects();
		// After the rescan, the project's only EJB container is the module; next() would throw if
		// none were found.
		module = (EJBModule) Project.findProject(p).getEjbContainers().iterator().next();
	}

	@After
	public void tearDown() throws Exception {
		Display.getCurrent().setRuntimeExceptionHandler(handler);
		// Editors are closed without saving before the project is deleted.
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false);
		p.delete(true, true, null);
	}

	@Test
	public void addNewEJBActionMakesCmpBeanWithTwoFields() throws Throwable {
		AddNewEJBAction action = new AddNewEJBAction();
		// The action is enabled on the package folder but not on the module folder.
		assertFalse(enabled(action, p.getFolder("ejbModule")));
		assertTrue(enabled(action, pack));
		// whenOpen must come before action.run, because run waits inside the dialog's event loop,
		// and that is where the queued step runs.
		whenOpen(WizardDialog.class, w -> {
			WizardDialog dialog = (WizardDialog) w;
			IWizard wizard = dialog.getCurrentPage().getWizard();
			CreateEJBTypePage type = (CreateEJBTypePage) wizard.getPages()[0];
			// A name starting with a digit is not a valid type name, so the page stays incomplete.
			type.setTypeName("1Customer", true);
			assertFalse(type.isPageComplete());
			type.setTypeName("Customer", true);
			press(find(type.getControl(), Button.class, "Container Managed Entity EJB"));
			// The CMP page is still empty, so the wizard cannot finish.
			assertFalse(wizard.canFinish());
			Control cmp = wizard.getPages()[1].getControl();
			text(cmp, "Table name:").setText("CUSTOMER");
			// With "VARCHAR(20)" the Add button stays disabled, so addField does not press it and
			// the field is not added; "VARCHAR" is then accepted.
			addField(cmp, "id", "java.lang.String", "ID", "VARCHAR(20)");
			assertFalse(find(cmp, Button.class, "&Add...").isEnabled());
			addField(cmp, "id", "java.lang.String", "ID", "VARCHAR");
			((Table) find(cmp, Table.class, null)).setSelection(0);
			// Row 0, the id field, becomes the primary key, which yields primkey-field="id" and
			// ejbCreate(java.lang.String key).
			press(find(cmp, Button.class, "Make primary key"));
			addField(cmp, "age", "java.lang.Integer", "AGE", "INTEGER");
			assertTrue(wizard.canFinish());
			assertTrue(wizard.performFinish());
		});
		// run returns only after the step has closed the wizard.
		action.run(new Action() {});
		String src = read(pack.getFile("CustomerBean.java"));
		assertTrue(src, src.indexOf("@ejb.bean name=\"Customer\"") > 0 && src.indexOf("type=\"CMP\"") > 0);
		assertTrue(src, src.indexOf("primkey-field=\"id\"") > 0 && src.indexOf("table-name=\"CUSTOMER\"") > 0);
		assertTrue(src, src.indexOf("public abstract class CustomerBean implements EntityBean") > 0);
		assertTrue(src, src.indexOf("@ejb.pk-field") > 0 && src.indexOf("public abstract java.lang.Integer getAge()") > 0);
		assertTrue(src, src.indexOf("column-name=\"AGE\" sql-type=\"INTEGER\"") > 0);
		assertTrue(src, src.indexOf("public java.lang.String ejbCreate(java.lang.String key)") > 0);
	}

	@Test
	public void addEJBMethodActionWritesMethodWithTag() throws Throwable {
		newBean("Account", "Stateless Session EJB");
		write(pack.getFile("Plain.java"), "package com.acme;\npublic class Plain {\n}\n");
		AddEJBMethodAction action = new AddEJBMethodAction();
		// A plain class with no EJB tags does not enable the action; the generated AccountBean
		// does.
		assertFalse(enabled(action, pack.getFile("Plain.java")));
		assertTrue(enabled(action, pack.getFile("AccountBean.java")));
		whenOpen(WizardDialog.class, w -> {
			IWizard wizard = ((WizardDialog) w).getCurrentPage().getWizard();
			text(wizard.getPages()[0].getControl(), "Method Signature").setText("public String hello(String a, int b)");
			assertTrue(wizard.performFinish());
		});
		action.run(new Action() {});
		String src = read(pack.getFile("AccountBean.java"));
		assertTrue(src, src.indexOf("@ejb.interface-method view-type=\"remote\"") > 0);
		assertTrue(src, src.indexOf("public String hello(String a, int b)") > 0 && src.indexOf("return null;") > 0);
	}

	@Test
	public void addEJBToContainerThenGenerate() throws Throwable {
		newBean("Account", "Stateless Session EJB");
		IFile bean = pack.getFile("AccountBean.java");
		// The bean is added twice with Select All; the single entry asserted below shows that a
		// repeated add is not stored twice.
		for (int i = 0; i < 2; i++) {
			AddEJBToContainerAction action = new AddEJBToContainerAction();
			assertTrue(enabled(action, bean));
			whenOpen(ListSelectionDialog.class, w -> {
				press(find(w.getShell(), Button.class, "&Select All"));
				// The default button confirms the selection and closes the dialog.
				press(w.getShell().getDefaultButton());
			});
			action.run(new Action() {});
		}
		List beans = module.getBeans();
		assertEquals(1, beans.size());
		assertEquals("com.acme.AccountBean", ((Bean) beans.get(0)).getClassName());
		// A stateless session bean is stored with type 0.
		assertEquals(0, ((Bean) beans.get(0)).getType());

		// generate writes the home and remote interfaces and ejb-jar.xml from the module's bean
		// list.
		module.generate();
		assertTrue(pack.getFile("AccountHome.java").exists() && pack.getFile("Account.java").exists());
		String xml = read(p.getFile("ejbModule/META-INF/ejb-jar.xml"));
		assertTrue(xml, xml.indexOf("<ejb-class>com.acme.AccountBean</ejb-class>") > 0 && xml.indexOf("Stateless") > 0);
	}

	@Test
	public void testClientWizardWritesClientOfSessionBean() throws Throwable {
		// The home and remote interfaces are written by hand, and the client looks them up through
		// the JNDI_NAME constant.
		write(pack.getFile("AccountHome.java"), "package com.acme;\npublic interface AccountHome extends javax.ejb.EJBHome {\n"
			+ "\tString JNDI_NAME = \"ejb/Account\";\n\tAccount create();\n}\n");
		write(pack.getFile("Account.java"), "package com.acme;\npublic interface Account extends javax.ejb.EJBObject {\n}\n");
		CreateEJBTestClient wizard = new CreateEJBTestClient();
		wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(JavaCore.create(pack)));
		WizardDialog dialog = open(wizard);
		try {
			NewTypeWizardPage typePage = (NewTypeWizardPage) wizard.getPages()[0];
			typePage.setTypeName("AccountClient", true);
			Control page = wizard.getPages()[0].getControl();
			// With the source folder emptied the interfaces cannot be found: the page stays incomplete.
			IPackageFragmentRoot root = typePage.getPackageFragmentRoot();
			typePage.setPackageFragmentRoot(null, true);
			// An unqualified interface name is also entered while the root is unset.
			text(page, "Ejb Home:").setText("com.acme.AccountHome");
			text(page, "Ejb Interface:").setText("Account");
			assertFalse(wizard.canFinish());
			typePage.setPackageFragmentRoot(root, true);
			// A bean class given as the home is refused even with the source folder restored.
			text(page, "Ejb Home:").setText("com.acme.AccountBean");
			assertFalse(wizard.canFinish());
			text(page, "Ejb Home:").setText("com.acme.AccountHome");
			// With both names fully qualified, the wizard can finish.
			text(page, "Ejb Interface:").setText("com.acme.Account");
			assertTrue(wizard.canFinish());
			assertTrue(wizard.performFinish());
		} finally {
			dialog.close();
		}
		String src = read(pack.getFile("AccountClient.java"));
		assertTrue(src, src.indexOf("(com.acme.AccountHome) getContext().lookup(com.acme.AccountHome.JNDI_NAME)") > 0);
		assertTrue(src, src.indexOf("com.acme.Account bean = getHome().create();") > 0);
		assertTrue(src, src.indexOf("new InitialContext(props)") > 0 && src.indexOf("new AccountClient().testBean();") > 0);
	}

	/**
	 * The business-method wizard's rules: an unparsable (empty) signature is refused; tag and body follow the choices;
	 * the page's return type and parameters come from the signature.
	 */
	@Test
	public void methodWizardTagAndBodyRules() throws Throwable {
		// "Statefull Session EJB" is the button label as it stands; the tag it produces reads
		// type="Stateful".
		newBean("Account", "Statefull Session EJB");
		CreateEJBBusinessMethodWizard wizard = new CreateEJBBusinessMethodWizard();
		wizard.init(PlatformUI.getWorkbench(), JavaCore.create(p).findType("com.acme.AccountBean"));
		WizardDialog dialog = open(wizard);
		try {
			Control page = wizard.getPages()[0].getControl();
			assertFalse(wizard.performFinish());
			// The error text must be exactly "Invalid Type".
			assertEquals("Invalid Type", ((org.eclipse.jface.wizard.WizardPage) wizard.getPages()[0]).getErrorMessage());
			text(page, "Method Signature").setText("public int count()");
			// Choosing Home Method with the Local Interface gives @ejb.home-method
			// view-type="local", and the int return gives "return 0;".
			press(find(page, Button.class, "Home Method"));
			press(find(page, Button.class, "Local Interface"));
			assertTrue(wizard.performFinish());
			CreateEJBBusinessMethodsPage methods = (CreateEJBBusinessMethodsPage) wizard.getPages()[0];
			// Setting the text makes the page parse the signature at once, so the getters already
			// reflect it; the float return later becomes "return 0.0f;".
			text(page, "Method Signature").setText("public float rate(String a, int b)");
			assertEquals("float", methods.getReturnType());
			assertEquals("[String, int] [a, b]", Arrays.toString(methods.getParameterTypes()) + " " + Arrays.toString(methods.getParameterNames()));
			assertTrue(wizard.performFinish());
		} finally {
			dialog.close();
		}
		String src = read(pack.getFile("AccountBean.java"));
		assertTrue(src, src.indexOf("type=\"Stateful\"") > 0);
		assertTrue(src, src.indexOf("@ejb.home-method view-type=\"local\"") > 0 && src.indexOf("return 0;") > 0);
		assertTrue(src, src.indexOf("public float rate(String a, int b)") > 0 && src.indexOf("return 0.0f;") > 0);
	}

	/** beans.xml keeps each bean's type; removing a bean (J2EE view) matches it by class name. */
	@Test
	public void beansListSavesTypesAndRemovesByClassName() throws Throwable {
		ArrayList beans = new ArrayList();
		// Type 0 and type 1 are saved so the test can check that types survive the beans.xml round
		// trip.
		beans.add(bean("com.acme.AccountBean", 0));
		beans.add(bean("com.acme.CustomerBean", 1));
		module.saveBeans(beans);
		// The bean passed here is a fresh copy from getBeans, so removal must match by class name
		// rather than by identity.
		module.removeBean((Bean) module.getBeans().get(0));
		List left = module.getBeans();
		assertEquals(1, left.size());
		assertEquals("com.acme.CustomerBean", ((Bean) left.get(0)).getClassName());
		assertEquals(1, ((Bean) left.get(0)).getType());
		assertTrue(module.validateBeansXMLEdit(null).isOK());
	}

	// ---- helpers -------------------------------------------------------------------------

	private void newBean(String name, String kind) throws Throwable {
		// The wizard runs on the package with the bean kind chosen by its button label; the tests
		// then read the generated <name>Bean.java.
		CreateEJBWizard wizard = new CreateEJBWizard();
		wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(JavaCore.create(pack)));
		WizardDialog dialog = open(wizard);
		try {
			((CreateEJBTypePage) wizard.getPages()[0]).setTypeName(name, true);
			press(find(wizard.getPages()[0].getControl(), Button.class, kind));
			assertTrue(wizard.performFinish());
		} finally {
			dialog.close();
		}
	}

	private static Bean bean(String className, int type) {
		Bean bean = new Bean();
		bean.setClassName(className);
		bean.setType(type);
		return bean;
	}

	private static boolean enabled(J2EEAction action, Object element) {
		// The action works as a delegate that sets the enabled state of the action it is given, so
		// a throwaway Action reports the result.
		Action proxy = new Action() {};
		action.selectionChanged(proxy, new StructuredSelection(element));
		return proxy.isEnabled();
	}

	private static void addField(Control cmp, String name, String type, String column, String sqlType) {
		// All four texts are set, and Add is pressed only if enabled; an invalid field is skipped,
		// so the caller can assert on the button's state.
		text(cmp, "Field:").setText(name);
		text(cmp, "Field type:").setText(type);
		text(cmp, "Database column:").setText(column);
		text(cmp, "SQL type:").setText(sqlType);
		if (find(cmp, Button.class, "&Add...").isEnabled())
			press(find(cmp, Button.class, "&Add..."));
	}

	/** Runs the step on the first window of that kind the next opened dialog shows; closes it. */
	private void whenOpen(final Class kind, final Step step) throws Throwable {
		// The runnable runs later on this UI thread, in whatever event loop is running; until a
		// shell whose data is an instance of kind exists, it queues itself again, with no limit.
		final Display display = Display.getCurrent();
		display.asyncExec(new Runnable() {
			public void run() {
				Shell[] shells = display.getShells();
				for (int i = 0; i < shells.length; i++) {
					// A JFace Window stores itself as its shell's data, which is how the dialog's
					// shell is recognised.
					if (kind.isInstance(shells[i].getData())) {
						Window window = (Window) shells[i].getData();
						try {
							step.run(window);
						} catch (Throwable t) {
							failure = t;
						} finally {
							// The window is closed even when the step fails, so the blocked action
							// call can return.
							window.close();
						}
						return;
					}
				}
				display.asyncExec(this);
			}
		});
		// Resetting here is safe because the queued runnable cannot run before this method
		// returns.
		failure = null;
	}

	@After
	public void rethrow() throws Throwable {
		if (failure != null)
			throw failure;
	}

	private static WizardDialog open(IWizard wizard) {
		WizardDialog dialog = new WizardDialog(null, wizard);
		// Without blocking, open returns at once and the caller closes the dialog.
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog;
	}

	private static void press(Control button) {
		((Button) button).setSelection(true);
		button.notifyListeners(SWT.Selection, new Event());
	}

	private static Text text(Control root, String label) {
		return (Text) find(root, Text.class, label);
	}

	/** The first control of the type below root: a button with that text, or a control right after a label with it. */
	private static Control find(Control root, Class type, String text) {
		// The search is depth-first and checks each child before its descendants; a control
		// matches on type plus a null text, its own button text, or a Label just before it. For
		// example, "Field:" finds the Text after that label.
		if (!(root instanceof Composite))
			return null;
		Control[] children = ((Composite) root).getChildren();
		for (int i = 0; i < children.length; i++) {
			boolean named = text == null || (children[i] instanceof Button && text.equals(((Button) children[i]).getText()))
				|| (i > 0 && children[i - 1] instanceof Label && text.equals(((Label) children[i - 1]).getText()));
			if (type.isInstance(children[i]) && named)
				return children[i];
			Control found = find(children[i], type, text);
			if (found != null)
				return found;
		}
		return null;
	}

	private static void write(IFile file, String text) throws Exception {
		// The file is created without overwriting, so it fails if the file already exists.
		file.create(new ByteArrayInputStream(text.getBytes("UTF-8")), true, null);
	}

	private static String read(IFile file) throws Exception {
		// The file is read from its local file system location as UTF-8, bypassing the workspace.
		return new String(Files.readAllBytes(file.getLocation().toFile().toPath()), "UTF-8");
	}
}
