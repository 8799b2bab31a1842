/*
 * Holds fixed tables of JSP standard action names and their attributes, and answers lookups and
 * case-insensitive prefix searches on them for JspActionCompletionProcessor. The static
 * initializer turns each row of tags and compulsoryAttributes, whose first entry is the action
 * name and whose rest are its attributes, into sorted sets keyed by that name. Attribute lists
 * therefore come back in sorted String order, while getTags keeps the declared order. All state is
 * static and is filled once when the class loads.
 */
package com.brarario.jdt.j2ee.ui.editor.assist;

import java.util.ArrayList;
import java.util.TreeMap;
import java.util.TreeSet;

public class JspActionKeywords
{

	/**
	 * Action names in display order; getTags hands out this array itself, so callers must not
	 * change it.
	 */
	private static String[] actionTags =
	{ "fallback", "forward", "getProperty", "include", "param", "params",
			"plugin", "setProperty", "useBean", "attribute", "body", "invoke",
			"doBody", "element", "text", "output", "root", "declaration",
			"scriptlet", "expression" };

	/**
	 * Each row is an action name followed by all its attributes; a row with one entry has none.
	 * Rows follow the order of actionTags.
	 */
	private static String[][] tags =
	{
	{ "fallback" },
	{ "forward", "page" },
	{ "getProperty", "name", "property" },
	{ "include", "page", "flush" },
	{ "param", "name", "value" },
	{ "params" },
	{
			"plugin",
			"type",
			"code",
			"codebase",
			"align",
			"archive",
			"height",
			"hspace",
			"width",
			"vspace",
			"jreversion",
			"name",
			"title",
			"nspluginurl",
			"iepluginurl",
			"mayscript" },
	{ "setProperty", "name", "property", "param", "value" },
	{ "useBean", "id", "scope", "type", "class", "beanName" },
	{ "attribute", "name", "trim" },
	{ "body" },
	{ "invoke", "fragment", "var", "varReader", "scope" },
	{ "doBody", "var", "varReader", "scope" },
	{ "element", "name" },
	{ "text" },
	{ "output", "omit-xml-declaration", "doctype-root-element",
			"doctype-system", "doctype-public" },
	{ "root" },
	{ "declaration" },
	{ "scriptlet" },
	{ "expression" } };

	/**
	 * Same row layout as tags, listing only the attributes that must be given.
	 */
	private static String[][] compulsoryAttributes =
	{
	{ "fallback" },
	{ "forward", "page" },
	{ "getProperty", "name", "property" },
	{ "include", "page" },
	{ "param", "name", "value" },
	{ "params" },
	{ "plugin", "type", "code", "codebase" },
	{ "setProperty", "name", "property" },
	{ "useBean", "id", "type", "scope" },
	{ "attribute", "name" },
	{ "body" },
	{ "invoke", "fragment" },
	{ "doBody" },
	{ "element", "name" },
	{ "text" },
	{ "output" },
	{ "root" },
	{ "declaration" },
	{ "scriptlet" },
	{ "expression" } };

	/**
	 * One flag per entry of actionTags, matched by index; only indexes 11 and 12, invoke and
	 * doBody, are true.
	 */
	private static boolean[] isTagFileOnly =
	{ false, false, false, false, false, false, false, false, false, false,
			false, true, true, false, false, false, false, false, false, false };

	private static TreeSet keywordSet = new TreeSet(); //String

	/**
	 * Maps each action name to its sorted attribute set; getInnerKeywordsFor reads it.
	 */
	private static TreeMap innerMap = new TreeMap(); //String, TreeSet[String inner]

	private static TreeMap requiredInnerMap = new TreeMap(); //String, TreeSet[String requiredInner]

	static
	{
		for (int i = 0; i < tags.length; i++)
			keywordSet.add(tags[i][0]);
		for (int i = 0; i < tags.length; i++)
		{
			TreeSet inner = new TreeSet();
			for (int j = 1; j < tags[i].length; j++)
				inner.add(tags[i][j]);
			innerMap.put(tags[i][0], inner);
		}
		for (int i = 0; i < compulsoryAttributes.length; i++)
		{
			TreeSet inner = new TreeSet();
			for (int j = 1; j < compulsoryAttributes[i].length; j++)
				inner.add(compulsoryAttributes[i][j]);
			requiredInnerMap.put(compulsoryAttributes[i][0], inner);
		}
	}

	/**
	 * Sorted by String order, unlike getTags, which keeps the declared order.
	 */
	public static String[] getAllKeywords()
	{
		return (String[]) keywordSet.toArray(new String[keywordSet.size()]);
	}

	/**
	 * Walks tags in row order and keeps repeats, so "name" appears once for each action that has
	 * it, such as getProperty, param and plugin.
	 */
	public static String[] getAllInnerKeywords()
	{
		ArrayList allInnerKeywords = new ArrayList();
		for (int i = 0; i < tags.length; i++)
			for (int j = 1; j < tags[i].length; j++)
				allInnerKeywords.add(tags[i][j]);
		return (String[]) allInnerKeywords.toArray(new String[allInnerKeywords
				.size()]);
	}

	public static String[] getTags()
	{
		return actionTags;
	}

	/**
	 * A name starting with "jsp:" has that prefix dropped, so "jsp:include" and "include" give the
	 * same result. An unknown name gives an empty array.
	 */
	public static String[] getInnerKeywordsFor(String tag)
	{
		String keyword = tag;
		if (tag.indexOf("jsp:") >= 0)
			keyword = tag.substring(4);
		TreeSet innerKeywords = (TreeSet) innerMap.get(keyword);
		if (innerKeywords == null)
			return new String[0];
		return (String[]) innerKeywords.toArray(new String[innerKeywords.size()]);
	}

	/**
	 * The name, after "jsp:" is dropped, must be a first entry of compulsoryAttributes, since the
	 * lookup result is used without a null check.
	 */
	public static String[] getRequiredInnerKeywordsFor(String tag)
	{
		String keyword = tag;
		if (tag.indexOf("jsp:") >= 0)
			keyword = tag.substring(4);
		TreeSet requiredInnerKeywords = (TreeSet) requiredInnerMap.get(keyword);
		return (String[]) requiredInnerKeywords
				.toArray(new String[requiredInnerKeywords.size()]);
	}

	/**
	 * Both strings are lowered, so "getp" matches "getProperty"; an empty prefix matches every
	 * word.
	 */
	private static boolean prefixMatches(String prefix, String word)
	{
		String lowerPrefix = prefix.toLowerCase();
		String lowerWord = word.toLowerCase();
		return lowerWord.startsWith(lowerPrefix);
	}

	public static String[] getAllWordsWithPrefix(String prefix)
	{
		return getMatched(prefix, JspActionKeywords.getAllKeywords());
	}

	/**
	 * Keeps the order of keywords and returns an empty array when nothing matches.
	 */
	private static String[] getMatched(String prefix, String[] keywords)
	{
		ArrayList matched = new ArrayList(10);
		for (int i = 0; i < keywords.length; i++)
			if (prefixMatches(prefix, keywords[i]))
				matched.add(keywords[i]);
		return (String[]) matched.toArray(new String[matched.size()]);
	}

	public static String[] getTagsWithPrefix(String prefix)
	{
		return getMatched(prefix, JspActionKeywords.getTags());
	}

	/**
	 * tag selects the attribute set and prefix filters it; an unknown tag yields an empty array
	 * because getInnerKeywordsFor does.
	 */
	public static String[] getNonTagsKeywordsWithPrefix(String tag, String prefix)
	{
		return getMatched(prefix, JspActionKeywords.getInnerKeywordsFor(tag));
	}

}
