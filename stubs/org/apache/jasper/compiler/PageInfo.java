/*
 * Stand-in for Apache Jasper's org.apache.jasper.compiler.PageInfo, written from this plug-in's callers:
 * only the taglibs of a page and their prefixes.
 */
package org.apache.jasper.compiler;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.jsp.tagext.TagLibraryInfo;

public class PageInfo {

	private Map taglibs = new LinkedHashMap();
	private Map prefixes = new HashMap();

	public void addTaglib(String uri, TagLibraryInfo info) {
		taglibs.put(uri, info);
	}

	public TagLibraryInfo getTaglib(String uri) {
		return (TagLibraryInfo) taglibs.get(uri);
	}

	public Collection getTaglibs() {
		return taglibs.values();
	}

	public void addPrefixMapping(String prefix, String uri) {
		prefixes.put(prefix, uri);
	}

	public String getURI(String prefix) {
		return (String) prefixes.get(prefix);
	}
}
