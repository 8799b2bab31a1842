package com.brarario.jdt.xml;

import com.brarario.jdt.j2ee.J2EEPlugin;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdaptable;

/**
 * Adapts to the ServerDefinition of the same name for property views.
 */
public class TargetServer implements IAdaptable
{
    /**
     * Workspace handles are transient so they are not serialized with the name.
     */
    private transient IFile file;
    private transient IProject project;
    static Class class$0;
    static Class class$1;

    public TargetServer()
    {
    }

    public String toString()
    {
        StringBuffer stringbuffer = new StringBuffer("<targetServer");
        if(name != null)
        {
            stringbuffer.append(" name=\"");
            stringbuffer.append(name.toString());
            stringbuffer.append("\"");
        }
        stringbuffer.append(">");
        return stringbuffer.toString();
    }

    public IFile getIFile()
    {
        return file;
    }

    public void setIFile(IFile ifile)
    {
        file = ifile;
    }

    public IProject getProject()
    {
        return project;
    }

    public void setProject(IProject iproject)
    {
        project = iproject;
    }

    /**
     * Ignores its argument.
     */
    public void setTargets(String s)
    {
    }

    public String getName()
    {
        return name;
    }

    public void setName(String s)
    {
        name = s;
    }

    /**
     * Both IPropertySource and ServerDefinition requests return the named ServerDefinition, and
     * any other class gets null. Each call re-reads the definition files, and name must be set
     * first.
     */
    public Object getAdapter(Class adapter)
    {
        // classes are looked up lazily and cached
        Class class1 = class$0;
        if(class1 == null)
        {
            try
            {
                class1 = Class.forName( "org.eclipse.ui.views.properties.IPropertySource" );
            }
            catch(ClassNotFoundException classnotfoundexception)
            {
                // A missing class is reported as a linkage error, not a checked exception.
                throw new NoClassDefFoundError(classnotfoundexception.getMessage());
            }
            class$0 = class1;
        }
        if(!class1.equals(adapter))
        {
            Class class2 = class$1;
            if(class2 == null)
            {
                try
                {
                    class2 = Class.forName( "com.brarario.jdt.xml.ServerDefinition" );
                }
                catch(ClassNotFoundException classnotfoundexception)
                {
                    throw new NoClassDefFoundError(classnotfoundexception.getMessage());
                }
                class$1 = class2;
            }
            if(!class2.equals(adapter))
                return null;
        }
        return J2EEPlugin.getDefault().getServerDefinitionManager().getDefinitionNamed( name );
    }

    private String name;
}
