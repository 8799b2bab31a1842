/*
 * Tests the SOAP client wizard, the namespace dialog, the AXIS classpath variable and how
 * WSDLEmitter maps options onto an Axis Emitter. The wizard tests build a Java project, build the
 * dialog without opening it, fill page fields by reflection with field and simulated key releases
 * with type, then call performFinish. They then check the generated files, the compile markers or
 * the exception the wizard reported. Each wizard test closes its dialog and deletes its project in
 * finally. The emitter test reads the private Emitter after each configure call to compare the
 * resulting settings.
 */
package com.brarario.jdt.j2ee.core.axis.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brarario.jdt.j2ee.core.axis.AxisClasspathVariableInitializer;
import com.brarario.jdt.j2ee.core.axis.EmitterOption;
import com.brarario.jdt.j2ee.core.axis.Namespace;
import com.brarario.jdt.j2ee.core.axis.WSDLEmitter;
import com.brarario.jdt.ui.webservices.wizards.GenerateSOAPClientWizard;
import com.brarario.jdt.ui.webservices.wizards.GenerateSOAPClientWizardPage;
import com.brarario.jdt.ui.webservices.wizards.NameSpaceDialog;
import com.brarario.ui.wizards.web.tests.Ui;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

import org.apache.axis.constants.Scope;
import org.apache.axis.wsdl.toJava.Emitter;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaModelMarker;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

/** J24 (SOAP client from a WSDL through the wizard), J25 (AXIS variable), and the emitter option mapping. */
public class WebServiceClientTest {

	/**
	 * getDeclaredField looks only at the owner's exact runtime class, so a field declared in a
	 * superclass raises NoSuchFieldException; setAccessible lets private fields be read.
	 */
	static Object field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	@Test
	public void wizardGeneratesClientStubsThatCompileAgainstAxis() throws Exception {
		// project.create throws if "soapclient" already exists, so the finally block that deletes
		// it keeps later runs working.
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("soapclient");
		project.create(null);
		project.open(null);
		IProjectDescription description = project.getDescription();
		description.setNatureIds(new String[] { JavaCore.NATURE_ID });
		project.setDescription(description, null);
		// The src folder is made before the classpath names it, and the WSDL is placed inside it.
		project.getFolder("src").create(true, true, null);
		JavaCore.create(project).setRawClasspath(new IClasspathEntry[] { JavaCore.newSourceEntry(project.getFolder("src").getFullPath()),
			JavaRuntime.getDefaultJREContainerEntry() }, project.getFolder("bin").getFullPath(), null);
		IFile wsdl = project.getFile("src/hello.wsdl");
		// The WSDL is loaded from a test resource next to this class's package.
		wsdl.create(getClass().getResourceAsStream("data/hello.wsdl"), true, null);

		GenerateSOAPClientWizard wizard = new GenerateSOAPClientWizard();
		// The selection holds the WSDL file; the page takes its WSDL location from it, as the next
		// assertion checks.
		wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(wsdl));
		// create builds the shell and pages without opening the dialog, so nothing blocks and the
		// page can be inspected directly.
		WizardDialog dialog = new WizardDialog(null, wizard);
		dialog.create();
		try {
			GenerateSOAPClientWizardPage page = (GenerateSOAPClientWizardPage) dialog.getCurrentPage();
			// the WSDL taken from the selection is found
			assertTrue(page.getMessageType() != IMessageProvider.WARNING);
			((ListDialogField) field(page, "nameSpaceDialogField")).addElement(new Namespace("urn:hello", "com.example.hello"));
			// The namespace mapping added above sends urn:hello types into com.example.hello,
			// which is where the loop below looks for the four generated classes.
			assertTrue(wizard.performFinish());

			String[] generated = { "HelloPortType", "HelloBindingStub", "HelloService", "HelloServiceLocator" };
			for (int i = 0; i < generated.length; i++)
				assertTrue(generated[i], project.getFile("src/com/example/hello/" + generated[i] + ".java").exists());
			// A full build turns compile problems into Java model markers; warnings pass, and any
			// error fails with its message.
			project.build(IncrementalProjectBuilder.FULL_BUILD, null);
			IMarker[] problems = project.findMarkers(IJavaModelMarker.JAVA_MODEL_PROBLEM_MARKER, true, IResource.DEPTH_INFINITE);
			for (int i = 0; i < problems.length; i++)
				assertTrue(String.valueOf(problems[i].getAttribute(IMarker.MESSAGE)),
					problems[i].getAttribute(IMarker.SEVERITY, 0) != IMarker.SEVERITY_ERROR);
		} finally {
			dialog.close();
			project.delete(true, true, null);
		}
	}

	/** Types into a field of the page as a user does: the page checks it on key release. */
	static void type(Object page, String name, String text) throws Exception {
		// setText alone does not run the page's check, because the page listens for key release.
		Text field = (Text) field(page, name);
		field.setText(text);
		// An empty KeyUp event is enough to fire those listeners.
		field.notifyListeners(SWT.KeyUp, new Event());
	}

	/**
	 * The wizard is initialised with the selection, and the dialog is created but not opened, as
	 * in the first test.
	 */
	static WizardDialog open(GenerateSOAPClientWizard wizard, IStructuredSelection selection) {
		wizard.init(PlatformUI.getWorkbench(), selection);
		WizardDialog dialog = new WizardDialog(null, wizard);
		dialog.create();
		return dialog;
	}

	@Test
	public void pageKeepsEachFieldsErrorAndNeedsAnOutputFolder() throws Exception {
		IProject project = Ui.javaProject("soapstatus");
		// A file without an extension is selected, so the page falls back to the project's source
		// folder instead of a WSDL.
		Ui.write(project.getFile("README"), "x");
		GenerateSOAPClientWizard wizard = new GenerateSOAPClientWizard();
		// a selected file without an extension: the page opens on the project's source folder
		WizardDialog dialog = open(wizard, new StructuredSelection(project.getFile("README")));
		try {
			// Only the package is filled, so the other fields' checks still fail and canFinish
			// must stay false.
			type(dialog.getCurrentPage(), "packageNameField", "a.b");
			assertFalse(wizard.canFinish());
			dialog.close();
			// no selection: a WSDL alone leaves the output folder missing
			dialog = open(wizard = new GenerateSOAPClientWizard(), StructuredSelection.EMPTY);
			type(dialog.getCurrentPage(), "wsdlLocationField", "/tmp/a.wsdl");
			assertFalse(wizard.canFinish());
		} finally {
			dialog.close();
			project.delete(true, true, null);
		}
	}

	@Test
	public void clientIsGeneratedInAFolderOffTheClassPathAndFailureIsReported() throws Exception {
		IProject project = Ui.javaProject("soapgen");
		// The "gen" folder is not on the project's classpath, which is the case this test covers.
		project.getFolder("gen").create(true, true, null);
		IFile wsdl = project.getFile("hello.wsdl");
		wsdl.create(getClass().getResourceAsStream("data/hello.wsdl"), true, null);
		// A one-element array lets the anonymous subclass hand the reported cause back to the
		// test.
		final Throwable[] reported = new Throwable[1];
		GenerateSOAPClientWizard wizard = new GenerateSOAPClientWizard() {
			// The override records the cause of the finish failure instead of leaving it to the
			// wizard's own handling.
			protected void handleFinishException(Shell shell, InvocationTargetException e) {
				reported[0] = e.getCause();
			}
		};
		WizardDialog dialog = open(wizard, StructuredSelection.EMPTY);
		try {
			Object page = dialog.getCurrentPage();
			// The WSDL is given as an OS file path, not through the selection.
			type(page, "wsdlLocationField", wsdl.getLocation().toOSString());
			// The output location is a workspace path of the form project/folder.
			type(page, "outputLocationField", "soapgen/gen");
			type(page, "packageNameField", "com.example.hello");
			assertTrue(wizard.performFinish());
			assertTrue(project.getFile("gen/com/example/hello/HelloService.java").exists());
			assertNull(reported[0]);
			// Appending ".missing" names a file that does not exist, so generation fails,
			// performFinish returns false and the hook receives the cause.
			type(page, "wsdlLocationField", wsdl.getLocation().toOSString() + ".missing");
			assertFalse(wizard.performFinish());
			assertTrue(reported[0] != null);
		} finally {
			dialog.close();
			project.delete(true, true, null);
		}
	}

	@Test
	public void namespaceRejectedByTheValidatorKeepsOkDisabled() {
		// The validator rejects every text, so no input can make the dialog valid.
		NameSpaceDialog dialog = new NameSpaceDialog(null, "", "", null, new IInputValidator() {
			public String isValid(String text) {
				return "taken";
			}
		});
		// Without blocking, open returns at once and the shell's controls can be checked.
		dialog.setBlockOnOpen(false);
		dialog.open();
		try {
			Shell shell = dialog.getShell();
			Button ok = (Button) Ui.first(shell, Button.class, IDialogConstants.OK_LABEL);
			assertFalse(ok.isEnabled());
			((Text) Ui.first(shell, Text.class, "Namespace")).setText("urn:a");
			((Text) Ui.first(shell, Text.class, "Package name")).setText("a.b");
			// Even with both fields filled, the validator's rejection keeps OK disabled.
			assertFalse(ok.isEnabled());
		} finally {
			dialog.close();
		}
	}

	@Test
	public void axisVariablePointsAtTheAxisJars() {
		// Calling initialize directly sets the variable, and getClasspathVariable then returns its
		// folder.
		new AxisClasspathVariableInitializer().initialize(AxisClasspathVariableInitializer.VARIABLE);
		IPath axis = JavaCore.getClasspathVariable(AxisClasspathVariableInitializer.VARIABLE);
		String[] jars = { "axis.jar", "jaxrpc.jar", "saaj.jar", "wsdl4j.jar" };
		// Each jar must exist as a regular file in that folder.
		for (int i = 0; i < jars.length; i++)
			assertTrue(jars[i], axis.append(jars[i]).toFile().isFile());
	}

	@Test
	public void optionsMapOntoAFreshEmitter() throws Exception {
		// As asserted below, IMPORT "true" gives isImports false, WRAP "true" gives isNowrap true,
		// an empty username reads back null and "Session" becomes Scope.SESSION.
		WSDLEmitter wsdlEmitter = new WSDLEmitter();
		HashMap namespaces = new HashMap();
		namespaces.put("urn:a", "p.a");
		wsdlEmitter.configure(new EmitterOption[] { new EmitterOption(EmitterOption.IMPORT_OPT, "true"),
			new EmitterOption(EmitterOption.WRAP_OPT, "true"), new EmitterOption(EmitterOption.USERNAME_OPT, ""),
			new EmitterOption(EmitterOption.PASSWORD_OPT, "secret"), new EmitterOption(EmitterOption.NAMESPACE_OPT, namespaces),
			new EmitterOption(EmitterOption.TEST_OPT, "true"), new EmitterOption(EmitterOption.SCOPE_OPT, "Session") });
		// The emitter is read by reflection because configure sets it up internally.
		Emitter emitter = (Emitter) field(wsdlEmitter, "emitter");
		assertFalse(emitter.isImports());
		assertTrue(emitter.isNowrap() && emitter.isTestCaseWanted());
		assertNull(emitter.getUsername());
		assertEquals("secret", emitter.getPassword());
		assertEquals("p.a", emitter.getNamespaceMap().get("urn:a"));
		assertEquals(Scope.SESSION, emitter.getScope());

		// A second configure with only IMPORT "false" must start from a new Emitter, so the test
		// case and password settings from the first call are gone.
		wsdlEmitter.configure(new EmitterOption[] { new EmitterOption(EmitterOption.IMPORT_OPT, "false") });
		emitter = (Emitter) field(wsdlEmitter, "emitter");
		assertTrue(emitter.isImports() && !emitter.isTestCaseWanted());
		assertNull(emitter.getPassword());
	}
}
