/*
 * Opens an EAR module's application.xml in an EarView and ties the view's dirty state to the
 * editor. On save it points the view's EarCreater at the module's target servers, rewrites the
 * container's files and refreshes the folder.
 */
package com.brarario.jdt.j2ee.ui.ear;

import com.brarario.jdt.j2ee.J2EEPlugin;
import com.brarario.jdt.j2ee.core.ApplicationModule;
import com.brarario.jdt.j2ee.core.Module;
import com.brarario.jdt.j2ee.core.Project;
import com.brarario.jdt.j2ee.templates.EarCreater;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;

/**
 * Editor of an EAR module's application.xml: an EarView on the definition read from the file.
 * Saving regenerates the EAR container's files through the view's EarCreater.
 */
public class EarEditor extends EditorPart implements IEarEditor {
	private IFile file;
	private EarView view;

	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		if (!(input instanceof IFileEditorInput))
			throw new PartInitException("Not an application.xml file: " + input.getName());
		setSite(site);
		setInput(input);
		file = ((IFileEditorInput) input).getFile();
		// The part is named after the file's grandparent folder and the file name. For example,
		// shop/META-INF/application.xml becomes "shop/application.xml".
		setPartName(file.getParent().getParent().getName() + "/" + file.getName());
	}

	public void createPartControl(Composite parent) {
		parent.setLayout(new GridLayout());
		view = new EarView(parent, ApplicationModule.readDefinition(file));
		Project.getWorkspaceProjects();
		view.setProject(Project.findProject(file.getProject()));
		view.setParentEditor(this);
	}

	/** EarView fires its own id when it becomes dirty; the workbench is told the dirty state changed. */
	public void firePropertyChange(int propertyId) {
		// Whatever id the view passes is reported to the workbench as PROP_DIRTY.
		super.firePropertyChange(PROP_DIRTY);
	}

	public boolean isDirty() {
		return view != null && view.isDirty();
	}

	public void doSave(IProgressMonitor monitor) {
		EarCreater creater = view.getCreater();
		// The module is looked up in the project's containers by the file's grandparent folder. If
		// no module is found, the creater keeps the server list it already has.
		Module module = view.getProject() == null ? null : (Module) view.getProject().getContainers().get(file.getParent().getParent());
		if (module != null)
			creater.setServers(module.getTargetServers());
		creater.createModule();
		try {
			// The folder is refreshed one level deep, which covers application.xml, build.xml and
			// the other files written beside it.
			file.getParent().refreshLocal(IResource.DEPTH_ONE, monitor);
		} catch (CoreException e) {
			J2EEPlugin.log(e);
		}
		// The view is marked clean first, then the workbench is told the dirty state changed so it
		// can update the title and the save action.
		view.setDirty(false);
		firePropertyChange(PROP_DIRTY);
	}

	public void doSaveAs() {
	}

	public boolean isSaveAsAllowed() {
		return false;
	}

	public void setFocus() {
		// This needs createPartControl to have run, because view is null before then.
		view.tabFolder.setFocus();
	}
}
