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

import java.lang.reflect.Field;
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
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

/** J24 (SOAP client from a WSDL through the wizard), J25 (AXIS variable), and the emitter option mapping. */
public class WebServiceClientTest {

	static Object field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	@Test
	public void wizardGeneratesClientStubsThatCompileAgainstAxis() throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("soapclient");
		project.create(null);
		project.open(null);
		IProjectDescription description = project.getDescription();
		description.setNatureIds(new String[] { JavaCore.NATURE_ID });
		project.setDescription(description, null);
		project.getFolder("src").create(true, true, null);
		JavaCore.create(project).setRawClasspath(new IClasspathEntry[] { JavaCore.newSourceEntry(project.getFolder("src").getFullPath()),
			JavaRuntime.getDefaultJREContainerEntry() }, project.getFolder("bin").getFullPath(), null);
		IFile wsdl = project.getFile("src/hello.wsdl");
		wsdl.create(getClass().getResourceAsStream("data/hello.wsdl"), true, null);

		GenerateSOAPClientWizard wizard = new GenerateSOAPClientWizard();
		wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(wsdl));
		WizardDialog dialog = new WizardDialog(null, wizard);
		dialog.create();
		try {
			GenerateSOAPClientWizardPage page = (GenerateSOAPClientWizardPage) dialog.getCurrentPage();
			// the WSDL taken from the selection is found
			assertTrue(page.getMessageType() != IMessageProvider.WARNING);
			((ListDialogField) field(page, "nameSpaceDialogField")).addElement(new Namespace("urn:hello", "com.example.hello"));
			assertTrue(wizard.performFinish());

			String[] generated = { "HelloPortType", "HelloBindingStub", "HelloService", "HelloServiceLocator" };
			for (int i = 0; i < generated.length; i++)
				assertTrue(generated[i], project.getFile("src/com/example/hello/" + generated[i] + ".java").exists());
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

	@Test
	public void axisVariablePointsAtTheAxisJars() {
		new AxisClasspathVariableInitializer().initialize(AxisClasspathVariableInitializer.VARIABLE);
		IPath axis = JavaCore.getClasspathVariable(AxisClasspathVariableInitializer.VARIABLE);
		String[] jars = { "axis.jar", "jaxrpc.jar", "saaj.jar", "wsdl4j.jar" };
		for (int i = 0; i < jars.length; i++)
			assertTrue(jars[i], axis.append(jars[i]).toFile().isFile());
	}

	@Test
	public void optionsMapOntoAFreshEmitter() throws Exception {
		WSDLEmitter wsdlEmitter = new WSDLEmitter();
		HashMap namespaces = new HashMap();
		namespaces.put("urn:a", "p.a");
		wsdlEmitter.configure(new EmitterOption[] { new EmitterOption(EmitterOption.IMPORT_OPT, "true"),
			new EmitterOption(EmitterOption.WRAP_OPT, "true"), new EmitterOption(EmitterOption.USERNAME_OPT, ""),
			new EmitterOption(EmitterOption.PASSWORD_OPT, "secret"), new EmitterOption(EmitterOption.NAMESPACE_OPT, namespaces),
			new EmitterOption(EmitterOption.TEST_OPT, "true"), new EmitterOption(EmitterOption.SCOPE_OPT, "Session") });
		Emitter emitter = (Emitter) field(wsdlEmitter, "emitter");
		assertFalse(emitter.isImports());
		assertTrue(emitter.isNowrap() && emitter.isTestCaseWanted());
		assertNull(emitter.getUsername());
		assertEquals("secret", emitter.getPassword());
		assertEquals("p.a", emitter.getNamespaceMap().get("urn:a"));
		assertEquals(Scope.SESSION, emitter.getScope());

		wsdlEmitter.configure(new EmitterOption[] { new EmitterOption(EmitterOption.IMPORT_OPT, "false") });
		emitter = (Emitter) field(wsdlEmitter, "emitter");
		assertTrue(emitter.isImports() && !emitter.isTestCaseWanted());
		assertNull(emitter.getPassword());
	}
}
