package com.brarario.jdt.j2ee.ui.actions;

import com.brarario.jdt.j2ee.J2EEPlugin;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Base of the object-contribution actions: keeps the selection and the part, and enables the
 * action by isEnabled().
 */
public abstract class J2EEAction implements IObjectActionDelegate {
	protected IStructuredSelection selection = StructuredSelection.EMPTY;
	private IWorkbenchPart part;

	/**
	 * Any exception means the action does not apply to the selection.
	 */
	protected abstract boolean isEnabled() throws Exception;

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		part = targetPart;
	}

	public void selectionChanged(IAction action, ISelection sel) {
		selection = sel instanceof IStructuredSelection ? (IStructuredSelection) sel : StructuredSelection.EMPTY;
		boolean enabled;
		try {
			enabled = isEnabled();
		} catch (Exception e) {
			enabled = false;
		}
		action.setEnabled(enabled);
	}

	public IStructuredSelection getSelection() {
		return selection;
	}

	/**
	 * The selected elements as resources; elements that are no resource are left out.
	 */
	public IResource[] getSelectedResources() {
		ArrayList res = new ArrayList();
		for (Iterator i = selection.iterator(); i.hasNext();) {
			Object o = i.next();
			IResource r = null;
			if (o instanceof IResource)
				r = (IResource) o;
			else if (o instanceof IJavaElement)
				r = ((IJavaElement) o).getResource();
			else if (o instanceof IAdaptable)
				r = (IResource) ((IAdaptable) o).getAdapter(IResource.class);
			if (r != null)
				res.add(r);
		}
		return (IResource[]) res.toArray(new IResource[res.size()]);
	}

	public Shell getShell() {
		if (part != null)
			return part.getSite().getShell();
		return J2EEPlugin.getActiveShell();
	}

	/**
	 * Runs the operation in a progress dialog on the UI thread; a failure is shown under
	 * errorTitle and logged.
	 */
	public void run(IRunnableWithProgress op, String errorTitle, int flag) {
		try {
			new ProgressMonitorDialog(getShell()).run(false, true, op);
		} catch (InvocationTargetException e) {
			Throwable t = e.getTargetException();
			J2EEPlugin.log(t);
			MessageDialog.openError(getShell(), errorTitle, String.valueOf(t.getMessage()));
		} catch (InterruptedException e) {
			// cancelled
		}
	}
}
