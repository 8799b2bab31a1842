/*
 * Edits a Tomcat server configuration through the XML document held by its parent handler.
 */
package com.brarario.jdt.xml;

import java.io.File;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TomcatConfigHandler extends GenericXMLHandler
{
    public TomcatConfigHandler(File configFile) 
    {
        super(configFile);
    
    }
    
    public void setHTTPConnectorPort( int port )
    {
        NodeList nl = doc.getElementsByTagName( "Connector" );
        // The port is set only when the document has exactly one Connector element; with none or
        // several it is left unchanged.
        if( nl.getLength() == 1 )
        {
            Element e = (Element) nl.item( 0 );
            e.setAttribute("port", Integer.toString( port ));
        }
    }
}
