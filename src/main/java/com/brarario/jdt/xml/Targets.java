/*
 * Holds the list of target servers built from a targets configuration.
 */
package com.brarario.jdt.xml;

import java.util.ArrayList;
import java.util.List;

public class Targets
{

    public Targets()
    {
        targetServers = new ArrayList();
    }

    public List getTargetServers()
    {
        return targetServers;
    }

    public void deleteTargetServers()
    {
        // After this, getTargetServers returns null until a list is set again.
        targetServers = null;
    }

    public void emptyTargetServers()
    {
        targetServers = new ArrayList(1);
    }

    public void setTargetServers(List list)
    {
        // Stores the given list itself, so the caller and this object share it.
        targetServers = list;
    }

    /**
     * Both String setters discard their argument.
     */
    public void setTargetServers(String targetServers)
    {
    }

    public void setTargets(String targets)
    {
    }

    private List targetServers;
}
