/*
 * A wizard page that shows a server panel listing the target servers of a module. The module comes
 * from init, which reads a folder selection, or from setModule, and it must be set before
 * createControl reads its target servers. createControl takes the servers of the first Targets
 * entry and looks up each server's definition by name. It passes those definitions to ServerPanel,
 * which reports edits back through handleFieldChanged to decide whether the page is complete.
 */
package com.brarario.jdt.j2ee.ui.wizards;

import com.brarario.jdt.j2ee.J2EEPlugin;
import com.brarario.jdt.j2ee.core.Module;
import com.brarario.jdt.j2ee.core.Project;
import com.brarario.jdt.xml.TargetServer;
import com.brarario.jdt.xml.Targets;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.resources.IFolder;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class WizardServerClasspathPage extends WizardPage implements IStatusUpdater
{
	ServerPanel serverPanel;
	Module module;

	public WizardServerClasspathPage()
	{
		super("Fix classpath for server");		
	}

	public void createControl(Composite parent)
	{		  
		Composite panel = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		panel.setLayout(layout);
		
		// Stays empty when the module has no Targets entries, so the panel then starts with no
		// servers.
		ArrayList servers = new ArrayList();		
		if (module.getTargetServers() != null && module.getTargetServers().size() > 0)		
			servers =(ArrayList) ((Targets)module.getTargetServers().get(0)).getTargetServers();		
		Iterator iterator = servers.iterator();

		ArrayList definitions = new ArrayList();
		while(iterator.hasNext()){
			TargetServer server =(TargetServer)iterator.next();
			// Definitions are added in the same order as the target servers, one for each server.
			definitions.add(J2EEPlugin.getDefault().getServerDefinitionManager().getDefinitionNamed(server.getName()));
		}

		serverPanel = new ServerPanel(this);
		serverPanel.setServers(definitions);
			
		serverPanel.createContents("Server to connect", panel);
		
		setControl(panel);
		// getControl() returns the panel here only because setControl ran on the line before.
		serverPanel.setParentControl(getControl());

	}

	public void init(IStructuredSelection selection)
	{
		Object[]objects = selection.toArray();
			for (int j = 0; j < objects.length; j++){
				Object obj = objects[j];	
				// Only selected folders are considered; other selected objects are skipped.
				if(IFolder.class.isAssignableFrom(obj.getClass())){
					IFolder folder =(IFolder)obj;
					// When several selected folders map to modules, the last one in the selection
					// wins. A folder with no module leaves the earlier choice unchanged.
					Module module = (Module)Project.findProject(folder.getProject()).getContainers().get(folder);
					if(module != null)
						this.module = module;
				}
			}
	}

	public void handleFieldChanged(String fieldName)
	{	
		// An empty server list makes the page incomplete, so the wizard cannot finish until at
		// least one server is listed.
		if(serverPanel.getServers().size() < 1)
			setPageComplete(false);
		else
			setPageComplete(true);
	}

	public Module getModule() {
		return module;
	}

	public void setModule(Module module) {
		this.module = module;
	}

}
