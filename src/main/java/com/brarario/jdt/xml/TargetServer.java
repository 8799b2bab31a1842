/*
 * Describes a target server entry by its name, with an optional workspace file and project, and
 * adapts to a server definition by looking that name up in the plugin's definition manager.
 */
package com.brarario.jdt.xml;

import com.brarario.jdt.j2ee.J2EEPlugin;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.views.properties.IPropertySource;

public class TargetServer implements IAdaptable
{
    private transient IFile file;
    private transient IProject project;

    public TargetServer()
    {
    }

    public String toString()
    {
        // Produces only the opening tag, with a name attribute when a name is set, e.g.
        // <targetServer name="x">.
        StringBuffer buffer = new StringBuffer("<targetServer");
        if(name != null)
        {
            buffer.append(" name=\"");
            buffer.append(name);
            buffer.append("\"");
        }
        buffer.append(">");
        return buffer.toString();
    }

    public IFile getIFile()
    {
        return file;
    }

    public void setIFile(IFile file)
    {
        this.file = file;
    }

    public IProject getProject()
    {
        return project;
    }

    public void setProject(IProject project)
    {
        this.project = project;
    }

    public void setTargets(String targets)
    {
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public Object getAdapter(Class adapter)
    {
        // Requests for IPropertySource or ServerDefinition both get the definition with this name,
        // or null if none has it; other types get null. The lookup reads the definition files
        // again and needs a non-null name.
        if(!IPropertySource.class.equals(adapter))
        {
            if(!ServerDefinition.class.equals(adapter))
                return null;
        }
        return J2EEPlugin.getDefault().getServerDefinitionManager().getDefinitionNamed( name );
    }

    private String name;
}
