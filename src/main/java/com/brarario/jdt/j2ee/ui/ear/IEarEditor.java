package com.brarario.jdt.j2ee.ui.ear;

/**
 * The editor hosting an EarView; the view calls firePropertyChange when its definition becomes
 * dirty.
 */
public interface IEarEditor {
	public void firePropertyChange(int propertyId);
}
