package com.brarario.jdt.j2ee.core.axis;

/**
 * A namespace and the Java package its types are generated into.
 */
public class Namespace {
	private String namespace;
	private String packageName;

	public Namespace(String namespace, String packageName) {
		this.namespace = namespace;
		this.packageName = packageName;
	}

	public String getNamespace() {
		return namespace;
	}

	public String getPackageName() {
		return packageName;
	}

	public String toString() {
		return namespace + " -> " + packageName;
	}
}
