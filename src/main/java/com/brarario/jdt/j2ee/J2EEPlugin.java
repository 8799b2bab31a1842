/*
 * Plug-in activator holding the most recently constructed instance in a static field, through
 * which the static helpers reach its bundle, log and install folder. getServerDefinitionManager
 * builds one server definition manager lazily from the install location and the plug-in's state
 * location, and the default preferences come from the two preference pages.
 */
package com.brarario.jdt.j2ee;

import com.brarario.jdt.j2ee.ui.preferences.EditorPreferencePage;
import com.brarario.jdt.j2ee.ui.preferences.J2EEPreferencePage;
import com.brarario.jdt.xml.ServerDefinitionManager;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The plug-in's activator: the shared instance, its log, its install location and the server
 * definitions it ships.
 */
public class J2EEPlugin extends AbstractUIPlugin {

	/**
	 * Set by the constructor; getDefault and every static helper built on it need an instance to
	 * exist first.
	 */
	private static J2EEPlugin plugin;

	private ServerDefinitionManager serverDefinitionManager;

	public J2EEPlugin() {
		plugin = this;
	}

	public static J2EEPlugin getDefault() {
		return plugin;
	}

	public static String getPluginId() {
		return getDefault().getBundle().getSymbolicName();
	}

	public static void log(Throwable e) {
		// String.valueOf turns a null message into the text "null"; both severity and code are
		// ERROR.
		getDefault().getLog().log(new Status(IStatus.ERROR, getPluginId(), IStatus.ERROR, String.valueOf(e.getMessage()), e));
	}

	public static void log(String message) {
		getDefault().getLog().log(new Status(IStatus.INFO, getPluginId(), message));
	}

	public static Shell getActiveShell() {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		// Without an active workbench window the result is null.
		return window == null ? null : window.getShell();
	}

	/** The file-system folder the plug-in is installed in. */
	public static IPath getInstallLocation() {
		try {
			// On failure the exception is logged and an empty path returned instead of throwing.
			return new Path(FileLocator.toFileURL(getDefault().getBundle().getEntry("/")).getPath());
		} catch (Exception e) {
			log(e);
			return new Path("");
		}
	}

	/** The one manager of the shipped and the user's server definitions, made on first use. */
	public synchronized ServerDefinitionManager getServerDefinitionManager() {
		if (serverDefinitionManager == null) {
			// The cast holds because getInstallLocation builds a Path on both its return paths.
			serverDefinitionManager = new ServerDefinitionManager((Path) getInstallLocation(), getStateLocation());
		}
		return serverDefinitionManager;
	}

	protected void initializeDefaultPreferences(IPreferenceStore store) {
		EditorPreferencePage.initDefaults(store);
		J2EEPreferencePage.initDefaults(store);
	}
}
