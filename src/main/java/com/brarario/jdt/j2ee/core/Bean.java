package com.brarario.jdt.j2ee.core;

/**
 * One bean class listed in an EJB module's beans.xml (type 0 session, 1 entity); also a
 * jsp:useBean entry of the new-JSP wizard, where only the class name is used.
 */
public class Bean {
	private String className;

	private int type;

	private EJBModule container;

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public EJBModule getContainer() {
		return container;
	}

	void setContainer(EJBModule container) {
		this.container = container;
	}

	public String toString() {
		return String.valueOf(className);
	}

	/** Beans re-read from beans.xml match by module and class name (tree re-selection, removeBean). */
	public boolean equals(Object o) {
		return o instanceof Bean && container == ((Bean) o).container
			&& String.valueOf(className).equals(String.valueOf(((Bean) o).className));
	}

	public int hashCode() {
		return String.valueOf(className).hashCode();
	}
}
