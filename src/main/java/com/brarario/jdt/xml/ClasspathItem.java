package com.brarario.jdt.xml;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.JavaCore;

/**
 * One classpath entry of a server definition. Type 0 is a JDT classpath variable entry
 * (VARIABLE/rest), type 1 a library path. The path may hold ${property} references to the
 * definition's properties.
 */
public class ClasspathItem {

	public static final int VARIABLE = 0;
	public static final int LIBRARY = 1;

	private int type = LIBRARY;
	private String classpath;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getClasspath() {
		return classpath;
	}

	public void setClasspath(String classpath) {
		this.classpath = classpath;
	}

	/**
	 * Takes a chosen file as a library; below the definition's classPath directory it is kept
	 * relative to ${classPath}.
	 */
	public void setRawClasspathFor(ServerDefinition definition, String absolutePath) {
		String path = absolutePath.replace('\\', '/');
		String home = definition.getClasspathVariable();
		type = LIBRARY;
		if (home != null && home.length() > 0) {
			home = home.replace('\\', '/');
			if (!home.endsWith("/"))
				home = home + "/";
			if (path.startsWith(home))
				path = "${classPath}/" + path.substring(home.length());
		}
		classpath = path;
	}

	/**
	 * Resolves the entry against the definition (properties, then the classpath variable) and
	 * tells whether the file is there.
	 */
	public boolean exists(ServerDefinition definition) {
		if (classpath == null)
			return false;
		IPath path = new Path(definition.resolveProperties(classpath));
		if (type == VARIABLE) {
			String variable = path.segment(0);
			IPath base = variable == null ? null : variable.equals(definition.getClasspathVariableName())
				? new Path(definition.getClasspathVariable()) : JavaCore.getClasspathVariable(variable);
			if (base == null)
				return false;
			path = base.append(path.removeFirstSegments(1));
		}
		return path.toFile().exists();
	}

	/**
	 * The fragment of the definition file that ConfigBuilder reads back.
	 */
	public String toString() {
		return "<classpath type=\"" + type + "\">" + ConfigBuilder.escape(classpath) + "</classpath>";
	}
}
