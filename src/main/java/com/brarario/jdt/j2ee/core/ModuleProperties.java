/*
 * Exposes a web module's name, root folder, descriptor, build file and target servers as five
 * read-only properties under the "Module" category of the Properties view. Values are computed
 * from the module on each request, and the set and reset calls do nothing.
 */
package com.brarario.jdt.j2ee.core;

import com.brarario.jdt.xml.TargetServer;
import com.brarario.jdt.xml.Targets;

import java.util.Iterator;

import org.eclipse.core.resources.IFile;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * The read-only properties of a web module shown in the Properties view.
 */
public class ModuleProperties implements IPropertySource {
	private WebModule module;

	private IPropertyDescriptor[] descriptors;

	public ModuleProperties(WebModule module) {
		this.module = module;
	}

	public Object getEditableValue() {
		return module;
	}

	public IPropertyDescriptor[] getPropertyDescriptors() {
		// The descriptors are built on the first call and the same array is handed back
		// afterwards.
		if (descriptors == null) {
			descriptors = new IPropertyDescriptor[] { new PropertyDescriptor("name", "Name"),
				new PropertyDescriptor("root", "Root folder"), new PropertyDescriptor("descriptor", "Deployment descriptor"),
				new PropertyDescriptor("build", "Build file"), new PropertyDescriptor("servers", "Target servers") };
			for (int i = 0; i < descriptors.length; i++)
				((PropertyDescriptor) descriptors[i]).setCategory("Module");
		}
		return descriptors;
	}

	public Object getPropertyValue(Object id) {
		if ("name".equals(id))
			return module.getName();
		if ("root".equals(id))
			return module.getRootFolder().getFullPath().toString();
		if ("descriptor".equals(id))
			return module.getDeploymentDescriptorFile().getFullPath().toString();
		// A module may have no build file, which is shown as an empty string.
		if ("build".equals(id)) {
			IFile build = module.getBuildFile();
			return build == null ? "" : build.getFullPath().toString();
		}
		// Any id not matched above falls through to the server list, joined with ", " across every
		// Targets, e.g. servers A and B give "A, B". It is empty when targets.xml is missing or
		// unreadable.
		StringBuffer servers = new StringBuffer();
		for (Iterator targets = module.getTargetServers().iterator(); targets.hasNext();) {
			for (Iterator it = ((Targets) targets.next()).getTargetServers().iterator(); it.hasNext();)
				servers.append(servers.length() > 0 ? ", " : "").append(((TargetServer) it.next()).getName());
		}
		return servers.toString();
	}

	public boolean isPropertySet(Object id) {
		// Always false, so no property counts as changed from a default.
		return false;
	}

	public void resetPropertyValue(Object id) {
	}

	public void setPropertyValue(Object id, Object value) {
	}
}
