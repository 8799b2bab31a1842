/*
 * One-page wizard that edits the servers a module targets and whether its classpath and build
 * properties follow the default server. setSelectedModule must be called before addPages, because
 * the page receives the module when it is created. On finish, the server list and the checkbox
 * state are read from the page's ServerPanel and passed to Module.changeTargetedServers, and the
 * wizard always reports success.
 */
package com.brarario.jdt.j2ee.ui.wizards;

import com.brarario.jdt.j2ee.J2EEPlugin;
import com.brarario.jdt.j2ee.Util;
import com.brarario.jdt.j2ee.core.Module;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.graphics.Image;

public class WizardChangeTargetServer extends Wizard {	
  public static final String WIZARD_ID="com.brarario.jdt.j2ee.ui.wizards.WizardChangeTargetServer";
  private WizardServerClasspathPage serverClasspathPage;
	private Module selectedModule;
	
	protected final Image fWContainerIcon = Util.createImage("icons/jar_pack_wiz.gif", getClass()); //$NON-NLS-1$;
	
	public WizardChangeTargetServer() {
    super();
		setDialogSettings(J2EEPlugin.getDefault().getDialogSettings());
		setWindowTitle("J2EE Target Server Wizard");
		
		// This image is replaced by the call below; it remains only if building the workbench icon
		// URL throws MalformedURLException.
		setDefaultPageImageDescriptor(ImageDescriptor.createFromFile(getClass(), "icons/jar_pack_wiz.gif"));
    initializeDefaultPageImageDescriptor();
  }
	protected void initializeDefaultPageImageDescriptor() {
		String iconPath= "icons/full/";		//$NON-NLS-1$
    try { 
			// Resolves new_wiz.png relative to the root entry of the org.eclipse.ui bundle.
			URL installURL= Platform.getBundle("org.eclipse.ui").getEntry("/"); //$NON-NLS-1$
    	URL url = new URL(installURL, iconPath + "wizban/new_wiz.png"); //$NON-NLS-1$
    	
			setDefaultPageImageDescriptor(ImageDescriptor.createFromURL(url));
    } catch (MalformedURLException e) {
}	   
  }
  
	public void addPages() {
		super.addPages();
		serverClasspathPage = new WizardServerClasspathPage();
		serverClasspathPage.setModule(getSelectedModule());
		addPage(serverClasspathPage);
	}

	public boolean performFinish() {
    ArrayList servers = serverClasspathPage.serverPanel.getServers();
		// Reads the checkbox widget directly, so the page's controls must already have been
		// created.
		boolean updateClasspath = serverClasspathPage.serverPanel.fPathCheck.getSelection();
		changeTargetedServers(getSelectedModule(), servers, updateClasspath);
		return true;
	}
	
	private void changeTargetedServers(Module module, ArrayList servers, boolean updateClasspath) {
		module.changeTargetedServers(servers, updateClasspath);		
	}
	public Module getSelectedModule() { return selectedModule; }
	public void setSelectedModule(Module selectedModule) {
		this.selectedModule = selectedModule;
	}

}
