/*
 * Drives the server-definition and root preference pages through their SWT widgets and checks what
 * the plugin stores, then checks how ConfigBuilder reads .server files. A page test builds the
 * page in a new Shell with show, finds widgets with the recursive controls walk, changes them,
 * applies, and reads the result back through ConfigBuilder, the preference store or the
 * ServerDefinitionManager. File tests write XML to temporary files with write and parse them.
 * Tests that change shared plugin state restore it in finally blocks, by refreshing the manager or
 * resetting preference keys to their defaults.
 */
package com.brarario.jdt.xml.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brarario.jdt.j2ee.J2EEPlugin;
import com.brarario.jdt.j2ee.ui.preferences.J2EEPreferencePage;
import com.brarario.jdt.j2ee.ui.preferences.ServerDefinitionPreferencePage;
import com.brarario.jdt.xml.ClasspathItem;
import com.brarario.jdt.xml.ConfigBuilder;
import com.brarario.jdt.xml.ServerDefinition;
import com.brarario.jdt.xml.ServerDefinitionManager;
import com.brarario.jdt.xml.Targets;
import com.brarario.jdt.xml.TargetServer;
import com.brarario.jdt.xml.TargetsBuildConfig;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

/** J5 and J22 through the preference pages, then the rules of the .server files. */
public class ServerDefinitionTest {

	/**
	 * Minimal server.xml whose connector listens on 8080; the first test expects saving the page
	 * to rewrite this port in the server's own configuration.
	 */
	static final String SERVER_XML = "<Server port=\"8005\"><Service><Connector port=\"8080\" protocol=\"HTTP/1.1\"/></Service></Server>";

	/**
	 * Depth-first pre-order walk: root is added before its children and children are visited in
	 * getChildren order, so matches come in creation order. It returns the same list passed in as
	 * found, so callers pass a fresh ArrayList.
	 */
	static List controls(Control root, Class type, List found) {
		if (type.isInstance(root))
			found.add(root);
		if (root instanceof Composite) {
			Control[] children = ((Composite) root).getChildren();
			for (int i = 0; i < children.length; i++)
				controls(children[i], type, found);
		}
		return found;
	}

	/**
	 * createControl builds the page's widgets under a Shell that is never opened; the caller must
	 * dispose the returned shell.
	 */
	static Shell show(PreferencePage page) {
		Shell shell = new Shell();
		page.createControl(shell);
		return shell;
	}

	/**
	 * Temporary file with the .server suffix holding the text as UTF-8; nothing here deletes it.
	 */
	static File write(String text) throws Exception {
		File file = File.createTempFile("def", ".server");
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		return file;
	}

	@Test
	public void definitionEditedOnThePageIsSavedAndReadBack() throws Exception {
		ServerDefinitionManager manager = J2EEPlugin.getDefault().getServerDefinitionManager();
		// A throwaway server home with conf/server.xml, so that applying the page has a server
		// configuration to update.
		File home = Files.createTempDirectory("tomcat").toFile();
		new File(home, "conf").mkdir();
		Files.write(new File(home, "conf/server.xml").toPath(), SERVER_XML.getBytes());
		ServerDefinitionPreferencePage page = new ServerDefinitionPreferencePage();
		Shell shell = show(page);
		File saved = null;
		try {
			// the page shows the first definition
			ServerDefinition definition = (ServerDefinition) manager.getDefinitions().get(0);
			List texts = controls(shell, Text.class, new ArrayList());
			// Text fields are picked by what they show rather than by label: the one showing the
			// definition's classpath variable gets the new home, and the one showing 8080 gets
			// 8181.
			for (int i = 0; i < texts.size(); i++) {
				Text text = (Text) texts.get(i);
				if (text.getText().equals(definition.getClasspathVariable()))
					text.setText(home.getPath());
				else if (text.getText().equals("8080"))
					text.setText("8181");
			}
			// performApply is expected to write the definition into the plugin state location
			// under the definition file's own name.
			page.performApply();

			saved = J2EEPlugin.getDefault().getStateLocation().append(definition.getDefinitionFile().getName()).toFile();
			ServerDefinition read = ConfigBuilder.getServerDefinition(saved.getPath());
			assertEquals(home.getPath(), read.getClasspathVariable());
			assertEquals("8181", read.getPropertyValue("serverPort"));
			// Equal serialized forms mean the page edited the manager's definition object itself,
			// not a copy.
			assertEquals(definition.toString(), read.toString());
			// war_deploy_dir is expected to follow the classpath variable, e.g. home /tmp/tomcat1
			// gives /tmp/tomcat1/webapps.
			assertEquals(home.getPath() + "/webapps", read.getPropertyValue("war_deploy_dir"));
			// the server's own configuration follows the port
			assertTrue(new String(Files.readAllBytes(new File(home, "conf/server.xml").toPath())).contains("port=\"8181\""));
			// refresh reloads the definitions, so the lookup by name must return the saved port,
			// not the installed one.
			manager.refresh();
			assertEquals("8181", manager.getDefinitionNamed(definition.getName()).getPropertyValue("serverPort"));
		} finally {
			shell.dispose();
			// Deletes the saved copy and its .bak companion; the refresh after it reloads the
			// installed definitions for later tests.
			if (saved != null) {
				saved.delete();
				new File(saved.getPath() + ".bak").delete();
			}
			manager.refresh();
		}
	}

	@Test
	public void textTypedInTheServerComboKeepsTheShownDefinition() {
		ServerDefinitionPreferencePage page = new ServerDefinitionPreferencePage();
		Shell shell = show(page);
		try {
			Combo combo = (Combo) controls(shell, Combo.class, new ArrayList()).get(0);
			combo.setText("No such server");
			// Enter in the combo arrives as DefaultSelection; an unknown name must leave the shown
			// definition in place, so the page's three tables still exist.
			combo.notifyListeners(SWT.DefaultSelection, new Event());
			assertEquals(3, controls(shell, Table.class, new ArrayList()).size());
		} finally {
			shell.dispose();
		}
	}

	@Test
	public void settingsStoredOnTheRootPageAreReadBack() {
		// Current values are captured so the test inverts them whatever the store held before.
		boolean compile = J2EEPreferencePage.isCompileJspEnabled();
		boolean restart = J2EEPreferencePage.isServerRestartEnabled();
		J2EEPreferencePage page = new J2EEPreferencePage();
		Shell shell = show(page);
		try {
			// The first two buttons in creation order are taken as the compile-JSP and
			// server-restart check boxes.
			List checks = controls(shell, Button.class, new ArrayList());
			((Button) checks.get(0)).setSelection(!compile);
			((Button) checks.get(1)).setSelection(!restart);
			page.performOk();
			assertEquals(!compile, J2EEPreferencePage.isCompileJspEnabled());
			assertEquals(!restart, J2EEPreferencePage.isServerRestartEnabled());
		} finally {
			shell.dispose();
			// Both keys go back to their defaults even when an assertion fails.
			J2EEPlugin.getDefault().getPreferenceStore().setToDefault(J2EEPreferencePage.COMPILE_JSP);
			J2EEPlugin.getDefault().getPreferenceStore().setToDefault(J2EEPreferencePage.SERVER_RESTART);
		}
	}

	@Test
	public void everyPartOfADefinitionRoundTrips() throws Exception {
		ServerDefinition definition = ConfigBuilder.getServerDefinition(
			J2EEPlugin.getInstallLocation().append("servers/tomee8.server").toOSString());
		// Edge cases for the writer: a null JNDI URL must be left out and read back as null, a
		// default value with & and < must be escaped, and a type-0 (variable) classpath item is
		// appended.
		definition.setJndiProviderUrl(null);
		definition.getPropertyNamed("serverAddress").setDefaultValue("local & <host>");
		ClasspathItem variable = new ClasspathItem();
		variable.setType(0);
		variable.setClasspath("JRE_LIB");
		definition.addServerClasspath(variable);

		// Round trip: serialize with toString, write it to a temporary file, and parse that file
		// again.
		ServerDefinition read = ConfigBuilder.getServerDefinition(write(definition.toString()).getPath());
		assertEquals(definition.toString(), read.toString());
		assertNull(read.getJndiProviderUrl());
		assertEquals("local & <host>", read.getPropertyValue("serverAddress"));
		// The appended variable is read back at index 2, so the shipped file holds two server
		// classpath entries before it; the first keeps type 1.
		assertEquals(0, ((ClasspathItem) read.getServerClassPath().get(2)).getType());
		assertEquals(1, ((ClasspathItem) read.getServerClassPath().get(0)).getType());
		assertTrue(read.isEjbModules() && read.getAdminTool().isDefined());
	}

	@Test
	public void brokenFilesAreSkipped() throws Exception {
		// A missing file yields null rather than an exception.
		assertNull(ConfigBuilder.getServerDefinition("/nonexistent/x.server"));
		// Malformed XML (serverHome is never closed) is skipped as null.
		assertNull(ConfigBuilder.getServerDefinition(write("<serverDefinition name=\"a\"><serverHome>x</serverDefinition>").getPath()));
		// A definition without a name attribute is rejected.
		assertNull(ConfigBuilder.getServerDefinition(write("<serverDefinition ejbModules=\"true\"/>").getPath()));
		// A property without an id rejects the whole definition.
		assertNull(ConfigBuilder.getServerDefinition(write("<serverDefinition name=\"a\"><property label=\"Port\" value=\"1\"/></serverDefinition>").getPath()));
		// A property with only an id takes the id as its label and an empty default value;
		// properties absent from the file, such as serverPort, are null.
		ServerDefinition bare = ConfigBuilder.getServerDefinition(write("<serverDefinition name=\"a\"><property id=\"p\"/></serverDefinition>").getPath());
		assertEquals("p", bare.getPropertyNamed("p").getLabel());
		assertEquals("", bare.getPropertyNamed("p").getDefaultValue());
		assertNull(bare.getPropertyNamed("serverPort"));
		assertTrue(!bare.getAdminTool().isDefined());
	}

	@Test
	public void classpathEntriesFollowTheDefinition() throws Exception {
		File home = Files.createTempDirectory("server").toFile();
		// A real lib/a.jar, so that exists can be checked against the disk.
		new File(home, "lib").mkdir();
		new File(home, "lib/a.jar").createNewFile();
		// classPath is a type-2 property whose value is the home directory, and A_HOME is the
		// definition's classpath variable name.
		ServerDefinition definition = ConfigBuilder.getServerDefinition(write("<serverDefinition name=\"a\">"
			+ "<property id=\"classPathVariableName\" value=\"A_HOME\"/><property id=\"classPath\" type=\"2\" value=\"" + home + "\"/>"
			+ "</serverDefinition>").getPath());
		ClasspathItem item = new ClasspathItem();
		// The home prefix is replaced by ${classPath}: home + "/lib/a.jar" becomes
		// "${classPath}/lib/a.jar", which still resolves to the existing jar.
		item.setRawClasspathFor(definition, home + "/lib/a.jar");
		assertEquals("${classPath}/lib/a.jar", item.getClasspath());
		assertTrue(item.exists(definition));
		// A path outside home is stored unchanged and does not resolve to an existing file.
		item.setRawClasspathFor(definition, "/elsewhere/b.jar");
		assertEquals("/elsewhere/b.jar", item.getClasspath());
		assertTrue(!item.exists(definition));
		// Type 0 reads the first segment as a variable name: A_HOME is the definition's variable
		// and maps to home, so A_HOME/lib/a.jar exists, while an unknown name resolves to nothing.
		item.setType(0);
		item.setClasspath("A_HOME/lib/a.jar");
		assertTrue(item.exists(definition));
		item.setClasspath("NO_SUCH_VARIABLE/lib/a.jar");
		assertTrue(!item.exists(definition));
	}

	@Test
	public void saxDriverFeedsTheReceiverWithoutFetchingDtds() throws Exception {
		// The DTD is declared on port 1 of localhost, so parsing only succeeds if the SAX driver
		// never fetches it.
		String xml = "<!DOCTYPE targets SYSTEM \"http://localhost:1/targets.dtd\"><targets>"
			+ "<targetServer> Apache Tomcat 9 </targetServer><targetServer>Apache TomEE 8</targetServer></targets>";
		Targets targets = (Targets) ConfigBuilder.parse(new ByteArrayInputStream(xml.getBytes()), new TargetsBuildConfig());
		assertEquals(2, targets.getTargetServers().size());
		// Text content is trimmed: " Apache Tomcat 9 " is read as "Apache Tomcat 9".
		assertEquals("Apache Tomcat 9", ((TargetServer) targets.getTargetServers().get(0)).getName());
	}
}
