package com.brarario.jdt.j2ee.core;

import com.brarario.jdt.j2ee.J2EEPlugin;
import com.brarario.jdt.j2ee.templates.EJBCreater;
import com.brarario.jdt.j2ee.templates.FileTemplate;
import com.brarario.jdt.j2ee.templates.ModuleCreater;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.swt.widgets.Shell;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * EJB module: META-INF holds ejb-jar.xml, the build files and beans.xml, the list of the module's
 * bean classes. generate() runs XDoclet on those beans through the build file's "generate" target.
 */
public class EJBModule extends Module {
	public EJBModule(Project project, IFolder folder) {
		super(project, folder);
		descriptorFileName = "ejb-jar.xml";
		infFolderName = "META-INF";
		setBuildFile(folder.getFolder(infFolderName).getFile("build.xml"));
	}

	public String toString() {
		return "EJB[" + getName() + "]";
	}

	public ModuleCreater getModuleCreator() {
		EJBCreater creater = new EJBCreater(getDefinition(), getDefaultServerDefinition(), getProject());
		creater.setServers(getTargetServers());
		return creater;
	}

	private IFile getBeansFile() {
		return getRootFolder().getFolder(infFolderName).getFile("beans.xml");
	}

	/** The beans of beans.xml, read on each call; empty when it is missing or unreadable. */
	public List getBeans() {
		ArrayList beans = new ArrayList();
		IFile file = getBeansFile();
		if (!file.exists())
			return beans;
		try {
			InputStream in = file.getContents(true);
			NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("bean");
			in.close();
			for (int i = 0; i < nodes.getLength(); i++) {
				Element node = (Element) nodes.item(i);
				Bean bean = new Bean();
				bean.setClassName(node.getTextContent().trim());
				bean.setType("1".equals(node.getAttribute("type")) ? 1 : 0);
				bean.setContainer(this);
				beans.add(bean);
			}
		} catch (Exception e) {
			J2EEPlugin.log(e);
		}
		return beans;
	}

	public void removeBean(Bean bean) {
		List beans = getBeans();
		beans.remove(bean);
		try {
			saveBeans((ArrayList) beans);
		} catch (JavaModelException e) {
			J2EEPlugin.log(e);
		}
	}

	/** Rewrites beans.xml with the given beans. */
	public void saveBeans(ArrayList beans) throws JavaModelException {
		StringBuffer list = new StringBuffer();
		for (Iterator it = beans.iterator(); it.hasNext();) {
			Bean bean = (Bean) it.next();
			list.append("\t<bean type=\"").append(bean.getType()).append("\">").append(bean.getClassName()).append("</bean>\n");
		}
		HashMap keys = new HashMap();
		keys.put("BEANS", list);
		try {
			byte[] bytes = new FileTemplate(null, "ejb/beans.xml").getResolvedBuffer(keys).toString().getBytes("UTF-8");
			IFile file = getBeansFile();
			if (file.exists())
				file.setContents(new ByteArrayInputStream(bytes), true, true, null);
			else
				file.create(new ByteArrayInputStream(bytes), true, null);
		} catch (CoreException e) {
			throw new JavaModelException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			J2EEPlugin.log(e);
		}
		getProject().fireChanged();
	}

	/** Code 0 (OK) when beans.xml may be written. */
	public IStatus validateBeansXMLEdit(Shell shell) {
		return ResourcesPlugin.getWorkspace().validateEdit(new IFile[] { getBeansFile() }, shell);
	}

	/**
	 * Runs XDoclet (the build file's "generate" target) on the module's beans: their home and
	 * remote interfaces go next to them in their source folder, ejb-jar.xml into META-INF. The
	 * XDoclet jars are the plug-in's lib/xdoclet.
	 */
	public void generate() {
		StringBuffer beans = new StringBuffer();
		IJavaElement source = null;
		try {
			for (Iterator it = getBeans().iterator(); it.hasNext();) {
				IType type = getProject().getJavaProject().findType(((Bean) it.next()).getClassName());
				if (type == null)
					continue;
				source = type.getAncestor(IJavaElement.PACKAGE_FRAGMENT_ROOT);
				beans.append(type.getFullyQualifiedName().replace('.', '/')).append(".java,");
			}
		} catch (JavaModelException e) {
			J2EEPlugin.log(e);
		}
		if (source == null)
			return;
		runTask(new String[] { "generate" }, "src.dir=" + source.getResource().getLocation().toOSString() + " beans=" + beans
			+ " xdoclet.lib=" + J2EEPlugin.getInstallLocation().append("lib/xdoclet").toOSString(), infFolderName);
	}
}
