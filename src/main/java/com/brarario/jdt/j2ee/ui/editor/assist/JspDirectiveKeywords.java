/*
 * Holds JSP directive names and their attributes, and answers lookups and case-insensitive prefix
 * searches for JspDirectiveCompletionProcessor. The static initializer reads each row of tags,
 * whose first entry is the directive name, into three structures: keywordSet for names,
 * innerKeywordSet for the union of attributes, and innerMap from each name to its sorted
 * attributes. All of it is static and built once at class load.
 */
package com.brarario.jdt.j2ee.ui.editor.assist;

import java.util.ArrayList;
import java.util.TreeMap;
import java.util.TreeSet;

public class JspDirectiveKeywords
{
	/**
	 * Directive names in declared order; getTags returns this array itself.
	 */
	private static String[] rootTags =
	{ "page", "taglib", "include", "tag", "attribute", "variable" };
	private static String[][] tags =
	{
	{ "page", "language", "extends", "import", "session", "buffer",
			"autoFlush", "isThreadSafe", "info", "errorPage", "isErrorPage",
			"contentType", "pageEncoding", "isELIgnored" },
	{ "taglib", "uri", "tagdir", "prefix" },
	{ "include", "file" },
	{ "tag", "import" },
	{ "attribute", "name", "fragment" },
	{ "variable", "name-given" } };

	private static TreeSet keywordSet = new TreeSet(); // String
	/**
	 * Set semantics merge repeats: "import" belongs to both page and tag but is stored once.
	 */
	private static TreeSet innerKeywordSet = new TreeSet(); // String
	private static TreeMap innerMap = new TreeMap(); // String, TreeSet[String
														// inner]

	static
	{
		for (int i = 0; i < tags.length; i++)
			keywordSet.add(tags[i][0]);
		for (int i = 0; i < tags.length; i++)
		{
			TreeSet inner = new TreeSet();
			for (int j = 1; j < tags[i].length; j++)
			{
				inner.add(tags[i][j]);
				innerKeywordSet.add(tags[i][j]);
			}
			innerMap.put(tags[i][0], inner);
		}
	}

	public static String[] getAllKeywords()
	{
		return (String[]) keywordSet.toArray(new String[keywordSet.size()]);
	}

	public static String[] getAllInnerKeywords()
	{
		return (String[]) innerKeywordSet.toArray(new String[innerKeywordSet
				.size()]);
	}

	public static String[] getTags()
	{
		return rootTags;
	}

	/**
	 * Lookup is exact and case-sensitive, unlike prefix matching, so "Page" gives an empty array.
	 * Attributes come back sorted, so for page "autoFlush" precedes "buffer".
	 */
	public static String[] getInnerKeywordsFor(String tag)
	{
		TreeSet keywords = (TreeSet) innerMap.get(tag);
		// An empty name means no directive has been typed yet, so the directive names are offered.
		// Any other name that is not a key of innerMap gets no attributes.
		if (keywords == null && tag.length() == 0)
			return JspDirectiveKeywords.getTags();
		if (keywords == null)
			return new String[0];
		return (String[]) keywords.toArray(new String[keywords.size()]);
	}

	/**
	 * An empty prefix matches every word.
	 */
	private static boolean prefixMatches(String prefix, String word)
	{
		return word.toLowerCase().startsWith(prefix.toLowerCase());
	}

	public static String[] getAllWordsWithPrefix(String prefix)
	{
		return getMatched(prefix, JspDirectiveKeywords.getAllKeywords());
	}

	private static String[] getMatched(String prefix, String[] keywords)
	{
		ArrayList matched = new ArrayList(10);
		for (int i = 0; i < keywords.length; i++)
		{
			if (prefixMatches(prefix, keywords[i]))
				matched.add(keywords[i]);
		}
		return (String[]) matched.toArray(new String[matched.size()]);
	}

	public static String[] getTagsWithPrefix(String prefix)
	{
		return getMatched(prefix, JspDirectiveKeywords.getTags());
	}

	/**
	 * With an empty tag this filters the directive names, since getInnerKeywordsFor returns them
	 * for an empty name.
	 */
	public static String[] getNonTagsKeywordsWithPrefix(String tag, String prefix)
	{
		return getMatched(prefix, JspDirectiveKeywords.getInnerKeywordsFor(tag));
	}
}
