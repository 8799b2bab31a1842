/*
 * Collects targetServer elements from tag callbacks into a Targets object: a start tag creates a
 * server, and its end tag appends that server and names it from the element text.
 */
package com.brarario.jdt.xml;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class TargetsBuildConfig
    implements BuildConfigInterface
{

    public TargetsBuildConfig()
    {
        currentServer = null;
        servers = new Targets();
        serverList = new ArrayList(5);
    }

    /**
     * The element text becomes the server name. An end tag without a matching start adds
     * currentServer as it stands, possibly null.
     */
    public void assesTagEnd(String tagName, String content)
    {
        if(tagName.equals("targetServer"))
        {
            serverList.add(currentServer);
            if(currentServer != null)
                currentServer.setName(content);
        }
    }

    public void assesTagStart(String tagName, Attributes attributes)
    {
        if(tagName.equals("targetServer"))
            currentServer = new TargetServer();
    }

    public Object getConfigObject()
    {
        // With no servers parsed, Targets keeps the empty list from its constructor; otherwise it
        // receives serverList itself, so later callbacks still change what it holds.
        if(serverList.size() > 0)
            servers.setTargetServers(serverList);
        return servers;
    }

    private Targets servers;
    private List serverList;
    private TargetServer currentServer;
}
