package com.brarario.jdt.j2ee.ui.wizards;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Helper class to get code templates
 * 
 */
public class XDocletTemplates {

	private static final String BUNDLE_NAME = "com.brarario.jdt.j2ee.templates.ejb.XdocletTags";//$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE =ResourceBundle.getBundle(BUNDLE_NAME);

	private XDocletTemplates()
	{
	}

	/**
	 * Returns the template string with the specified key
	 * 
	 * @param key
	 *            the key for the desired string
	 * @return the string for the given key
	 */
	
	public static String getString(String key)
	{
		try
		{
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e)
		{
			// A missing key yields "!key!" instead of throwing, so an absent template shows up in
			// the generated text.
			return '!' + key + '!';
		}
	}
	
    public static String getStringReplacingParameter(String key,String paramName,String paramValue)
    {
		try
		{
			String value=RESOURCE_BUNDLE.getString(key);
			return setParameterValue(value, paramName, paramValue);
		} catch (MissingResourceException e)
		{
			return '!' + key + '!';
		}
    }

	/**
	 * Replaces every $parameterName$ occurrence in the text with the value.
	 */
	public static String setParameterValue(String text,String parameterName,String value)
	{
	    int index=text.indexOf('$'+parameterName+'$');
	    if(index >-1)
	    {
	        String before=text.substring(0,index);
	        // The +2 skips the two dollar signs around the name.
	        String after=text.substring(index+parameterName.length()+2,text.length());
			before=before + value;
			after=setParameterValue(after,parameterName,value);
	        text=before.concat(after);
	    }
	    return text;
	}

	
}
