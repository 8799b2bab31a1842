package com.brarario.jdt.xml;

import com.brarario.jdt.j2ee.J2EEPlugin;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * Loads an XML file into a DOM for edits in place, and writes it back.
 */
public class GenericXMLHandler
{
    protected Document doc;
    protected File file;

    /**
     * A file that cannot be read is logged and leaves doc null.
     */
    public GenericXMLHandler(File configFile)
    {
        file = configFile;
        try
        {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(configFile);
        }
        catch(Exception exception)
        {
            J2EEPlugin.log(exception);
        }
    }

    public void save() throws Exception
    {
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(file));
    }
}
