package com.brarario.jdt.j2ee.ui.wizards;

/**
 * Told by a panel, such as ServerPanel, that one of its fields changed.
 */
public interface IStatusUpdater {
	public void handleFieldChanged(String fieldName);
}
