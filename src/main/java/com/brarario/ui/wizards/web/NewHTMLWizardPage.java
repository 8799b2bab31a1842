/*
 * Wizard page that creates an HTML file filled with a fixed starting document, adding ".html" to
 * any name that ends in neither ".html" nor ".htm".
 */
package com.brarario.ui.wizards.web;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.dialogs.WizardNewFileCreationPage;

public class NewHTMLWizardPage extends WizardNewFileCreationPage
{
	public static final String PAGE_NAME = "html_wizard_page_one";
	private static final String DEFAULT_EXTENSION = ".html";
	public NewHTMLWizardPage(String pageName, IStructuredSelection selection)
	{
		super(pageName,selection);
		setTitle("Create a new HTML file");		
	}
	/**
	 * An HTML 4.0 transitional skeleton with a title and placeholder body text. getBytes() encodes
	 * it with the platform default charset.
	 */
	protected InputStream getInitialContents()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append("<!DOCTYPE HTML PUBLIC \"-//w3c//dtd html 4.0 transitional//en\">");
		buffer.append("\n<html>");
		buffer.append("\n<head>");
		buffer.append("\n<title>Gantry HTML</title>");
		buffer.append("\n</head>");
		buffer.append("\n<body bgcolor=\"#FFFFFF\">\n");
		buffer.append("\nWrite your content here\n");
		buffer.append("\n</body>");		
		buffer.append("\n</html>");
		return new ByteArrayInputStream(buffer.toString().getBytes());		
	}
	/**
	 * For example, "index" becomes "index.html", while "page.htm" is kept as it is. The result is
	 * the base page's validation of the adjusted name.
	 */
	public boolean finish()
	{
		String filename = getFileName();
		if (filename!=null && !filename.endsWith(DEFAULT_EXTENSION) && !filename.endsWith(".htm"))
		{
			// add *.html extension
			setFileName (filename+DEFAULT_EXTENSION);
		}
		return super.validatePage();		
	}
}
