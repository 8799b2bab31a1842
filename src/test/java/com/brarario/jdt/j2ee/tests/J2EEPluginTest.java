/*
 * Checks in a running workbench that the plug-in's bundle is active and is the bundle its shared
 * instance reports. It also checks the preference defaults for tab width, scriptlet trigger
 * characters and auto-complete. Finally it checks that a servers folder exists under the install
 * location and that at least one server definition is loaded.
 */
package com.brarario.jdt.j2ee.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brarario.jdt.j2ee.J2EEPlugin;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.IPreferenceStore;
import org.junit.Test;
import org.osgi.framework.Bundle;

/** J1: the plug-in starts in the workbench with its defaults and its server definitions. */
public class J2EEPluginTest {

	@Test
	public void pluginStartsWithDefaultsAndServerDefinitions() {
		Bundle bundle = Platform.getBundle("com.brarario.jdt.j2ee");
		J2EEPlugin plugin = J2EEPlugin.getDefault();
		assertEquals(Bundle.ACTIVE, bundle.getState());
		assertEquals(bundle, plugin.getBundle());
		IPreferenceStore store = plugin.getPreferenceStore();
		assertEquals(4, store.getDefaultInt("gantry_tab_width"));
		assertEquals(".", store.getDefaultString("scriptletTriggerChars"));
		assertTrue(store.getDefaultBoolean("autoCompleteEnable"));
		assertTrue(J2EEPlugin.getInstallLocation().append("servers").toFile().isDirectory());
		assertFalse(plugin.getServerDefinitionManager().getDefinitions().isEmpty());
	}
}
