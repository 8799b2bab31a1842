package com.brarario.jdt.xml;

import org.xml.sax.Attributes;

/**
 * The receiver of the events of a parsed configuration file (see ConfigBuilder.parse).
 */
public interface BuildConfigInterface
{
    public void assesTagStart(String tagName, Attributes attributes);

    public void assesTagEnd(String tagName, String content);

    public Object getConfigObject();
}
