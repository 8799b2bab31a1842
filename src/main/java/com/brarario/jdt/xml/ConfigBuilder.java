package com.brarario.jdt.xml;

import com.brarario.jdt.j2ee.J2EEPlugin;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads configuration files: the SAX driver for BuildConfigInterface receivers, and the reader of
 * the server definition files that ServerDefinition.toString() writes.
 */
public class ConfigBuilder
{
    /**
     * Parses the stream, calling assesTagStart on each start tag and assesTagEnd with the
     * element's trimmed text on each end tag, and returns the receiver's config object.
     * External DTDs are not fetched.
     */
    public static Object parse(InputStream in, final BuildConfigInterface handler) throws Exception
    {
        SAXParserFactory.newInstance().newSAXParser().parse(in, new DefaultHandler() {
            StringBuffer text = new StringBuffer();

            public InputSource resolveEntity(String publicId, String systemId)
            {
                return new InputSource(new StringReader(""));
            }

            public void startElement(String uri, String localName, String qName, Attributes attributes)
            {
                text.setLength(0);
                handler.assesTagStart(qName, attributes);
            }

            public void characters(char ch[], int start, int length)
            {
                text.append(ch, start, length);
            }

            public void endElement(String uri, String localName, String qName)
            {
                handler.assesTagEnd(qName, text.toString().trim());
                text.setLength(0);
            }
        });
        return handler.getConfigObject();
    }

    /**
     * Returns the definition in the file, or null (logged) when the file cannot be read, is not
     * well formed, or lacks the definition's name or a property's id.
     */
    public static ServerDefinition getServerDefinition(String path)
    {
        try
        {
            InputStream in = new FileInputStream(path);
            try
            {
                ServerDefinition definition = (ServerDefinition) parse(in, new ServerDefinitionConfig());
                if(definition == null)
                    J2EEPlugin.log("Not a valid server definition: " + path);
                return definition;
            }
            finally
            {
                in.close();
            }
        }
        catch(Exception exception)
        {
            J2EEPlugin.log("Cannot read server definition " + path + ": " + exception);
            return null;
        }
    }

    /**
     * Escapes a value for the definition file; null is written as "null".
     */
    static String escape(String s)
    {
        if(s == null)
            return "null";
        return s.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("\"", "&quot;");
    }

    /**
     * The text "null", written for an unset value, reads back as null.
     */
    static String value(String s)
    {
        return "null".equals(s) ? null : s;
    }

    static class ServerDefinitionConfig implements BuildConfigInterface
    {
        ServerDefinition definition;
        ArrayList classPath;
        int classPathType;
        boolean valid = true;

        public void assesTagStart(String tag, Attributes attributes)
        {
            if(tag.equals("serverDefinition"))
            {
                definition = new ServerDefinition();
                definition.setName(value(attributes.getValue("name")));
                definition.setEjbModules("true".equals(attributes.getValue("ejbModules")));
                definition.setWebModules("true".equals(attributes.getValue("webModules")));
                definition.setEarModules("true".equals(attributes.getValue("earModules")));
            }
            else if(tag.equals("property"))
            {
                String id = attributes.getValue("id");
                String label = attributes.getValue("label");
                String type = attributes.getValue("type");
                String propertyValue = attributes.getValue("value");
                valid &= id != null;
                definition.getProperties().add(new ServerDefinitionProperty(id, label == null ? id : label,
                    type == null ? 0 : Integer.parseInt(type), propertyValue == null ? "" : value(propertyValue)));
            }
            else if(tag.equals("serverClassPath"))
                classPath = definition.getServerClassPath();
            else if(tag.equals("clientClassPath"))
                classPath = definition.getClientClassPath();
            else if(tag.equals("projectClassPath"))
                classPath = definition.getProjectClassPath();
            else if(tag.equals("classpath"))
                classPathType = attributes.getValue("type") == null ? ClasspathItem.LIBRARY : Integer.parseInt(attributes.getValue("type"));
            else if(tag.equals("adminTool"))
                definition.getAdminTool().setConfigFile(value(attributes.getValue("configFile")));
        }

        public void assesTagEnd(String tag, String content)
        {
            if(tag.equals("classpath"))
            {
                ClasspathItem item = new ClasspathItem();
                item.setType(classPathType);
                item.setClasspath(content);
                classPath.add(item);
                return;
            }
            // serverHome, startClass, ... : the element named like a String setter of the definition
            try
            {
                ServerDefinition.class.getMethod("set" + Character.toUpperCase(tag.charAt(0)) + tag.substring(1),
                    new Class[] { String.class }).invoke(definition, new Object[] { value(content) });
            }
            catch(NoSuchMethodException e)
            {
            }
            catch(Exception e)
            {
                throw new RuntimeException(e);
            }
        }

        public Object getConfigObject()
        {
            return valid && definition != null && definition.getName() != null ? definition : null;
        }
    }
}
