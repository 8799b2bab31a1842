/*
 * Reads a template's whole text once as UTF-8, from a directory or from the class path, and
 * returns copies with each $KEY$ placeholder replaced. A read failure surfaces as a CoreException
 * naming the template.
 */
package com.brarario.jdt.j2ee.templates;

import com.brarario.jdt.j2ee.J2EEPlugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * A text template. With no base directory the template is read from the class path next to this
 * class, e.g. "web/web.xml". Each $KEY$ is replaced by the map's value for KEY.
 */
public class FileTemplate {
	private String text;

	public FileTemplate(File baseDir, String templateName) throws CoreException {
		try {
			// A relative class-path name resolves against this class's package.
			InputStream in = baseDir == null ? FileTemplate.class.getResourceAsStream(templateName)
				: new FileInputStream(new File(baseDir, templateName));
			// A missing resource gives null and is reported like an unreadable file.
			if (in == null)
				throw new java.io.FileNotFoundException(templateName);
			Reader reader = new InputStreamReader(in, "UTF-8");
			StringBuffer buffer = new StringBuffer();
			char[] chars = new char[4096];
			for (int n; (n = reader.read(chars)) != -1;)
				buffer.append(chars, 0, n);
			reader.close();
			text = buffer.toString();
		} catch (java.io.IOException e) {
			throw new CoreException(new Status(IStatus.ERROR, J2EEPlugin.getPluginId(), 0, "Cannot read template " + templateName, e));
		}
	}

	public StringBuffer getResolvedBuffer(HashMap values) {
		String result = text;
		if (values != null) {
			for (Iterator it = values.entrySet().iterator(); it.hasNext();) {
				Map.Entry entry = (Map.Entry) it.next();
				// Keys are replaced one at a time in map order, so CLASSES=/p/bin turns
				// "$CLASSES$/x" into "/p/bin/x"; placeholders with no key stay as they are.
				result = result.replace("$" + entry.getKey() + "$", String.valueOf(entry.getValue()));
			}
		}
		// The stored text stays unchanged, so the template can be resolved again with other
		// values.
		return new StringBuffer(result);
	}
}
