package com.brarario.jdt.j2ee.webclient;

import com.brarario.jdt.j2ee.J2EEPlugin;
import com.brarario.jdt.j2ee.core.Module;
import com.brarario.jdt.xml.ServerDefinition;
import com.brarario.jdt.xml.ServerDefinitionProperty;
import com.brarario.jdt.xml.TargetServer;
import com.brarario.jdt.xml.Targets;

import org.eclipse.ui.PlatformUI;
import org.eclipse.swt.SWT;
import org.eclipse.swt.program.Program;

/**
 * Interface to a web browser to launch a view
 * 
 * 
 */
public class BrowserClient {

	/**
	 * Launch the browser with the module's URL.
	 * 
	 * @return boolean indicating whether the client was launched
	 */
	public static boolean launch(Module module) {
		// A module without target servers has no server to take the URL from.
		if (module.getServerList().isEmpty())
			return false;
		String url = getURL(module);
		if (SWT.getPlatform().equals("win32")) //$NON-NLS-1$
		{
		    // On Windows the URL goes to the system's default handler instead of the workbench's external browser.
		    Program.launch(url);
		    return true;
		}
	    try {
			PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser().openURL(new java.net.URL(url));
	    } catch (Exception e) {
		    J2EEPlugin.log(e);
		    return false;
	    }
		return true;
	}

	/**
	 * Return the preview URL for the Target web server.
	 */
	private static String getURL(Module module) {
		TargetServer targetServer =(TargetServer)((Targets)module.getTargetServers().get(0)).getTargetServers().get(0);
		
		ServerDefinition definition = J2EEPlugin.getDefault().getServerDefinitionManager().getDefinitionNamed(targetServer.getName());
		
		ServerDefinitionProperty addressProperty = definition.getPropertyNamed("serverAddress");
		ServerDefinitionProperty portProperty = definition.getPropertyNamed("serverPort");
		
		if(addressProperty != null && portProperty != null){
			return "http://" + addressProperty.getDefaultValue() +  ":"+ portProperty.getDefaultValue() + "/" + module.getName();}
		else 
			return "http://127.0.0.1/" + module.getName();
	}
}
