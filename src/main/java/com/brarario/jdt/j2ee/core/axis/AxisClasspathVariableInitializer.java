/*
 * Sets the requested classpath variable, normally AXIS, to the file-system location of the
 * org.apache.axis bundle's root.
 */
package com.brarario.jdt.j2ee.core.axis;

import com.brarario.jdt.j2ee.J2EEPlugin;

import java.net.URL;

import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.core.ClasspathVariableInitializer;
import org.eclipse.jdt.core.JavaCore;

public class AxisClasspathVariableInitializer extends ClasspathVariableInitializer {

	public static final String VARIABLE = "AXIS";

	public void initialize(String variable) {
		try {
			// FileLocator.toFileURL provides a real file location for the bundle root. Any
			// failure, such as a missing bundle, is logged and the variable is left unset.
			URL url = org.eclipse.core.runtime.FileLocator.toFileURL(Platform.getBundle("org.apache.axis").getEntry("/"));

			// The URL path is passed through Path so the stored value uses the OS's own
			// separators.
			Path completePath = new Path(url.getPath());
			String osPath = completePath.toOSString();
			JavaCore.setClasspathVariable(variable, new Path(osPath), null);

		} catch (Exception ex) {
			J2EEPlugin.log(ex);
		}
	}

}
