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
     * The element text s1 becomes the server name. An end tag without a matching start adds
     * currentServer as it stands, possibly null.
     */
    public void assesTagEnd(String s, String s1)
    {
        if(s.equals("targetServer"))
        {
            serverList.add(currentServer);
            if(currentServer != null)
                currentServer.setName(s1);
        }
    }

    public void assesTagStart(String s, Attributes attributes)
    {
        if(s.equals("targetServer"))
            currentServer = new TargetServer();
    }

    /**
     * With no servers parsed, Targets keeps the empty list from its constructor. Repeated calls
     * return the same Targets.
     */
    public Object getConfigObject()
    {
        if(serverList.size() > 0)
            servers.setTargetServers(serverList);
        return servers;
    }

    private Targets servers;
    private List serverList;
    private TargetServer currentServer;
}
