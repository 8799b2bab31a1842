package com.brarario.jdt.j2ee;

/**
 * Visits the files and folders that Util.visitFiles walks.
 */
public interface Visitor {
	/** Called for every file whose name matches one of the patterns. */
	public void visit(Object resource);

	/** Called for every folder on the way down. */
	public void visitParent(Object resource);
}
