package com.brarario.jdt.xml;

import com.brarario.jdt.j2ee.J2EEPlugin;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Maintains a list of <code>ServerDefinition</code>'s.  Definitions
 * are loaded from the plugin's installation directory.  Definitions are then
 * updated with any user changes that are found in the designated
 * working directory.  User changes are written out to a set of working
 * files.
 */
public class ServerDefinitionManager
{
    // holds the definitions
    ArrayList definitions;
    // the installation directory
    File sourceDir;
    // the working directory
    File userDir;

    /**
     * Installation definitions are read from the "servers" subdirectory of relativePath, and user
     * changes are read from userPath. Both are loaded right away through refresh().
     */
    public ServerDefinitionManager(
    	Path relativePath,
    	IPath userPath	
    )
    {
    	J2EEPlugin.log( "Creating server definition manager["+relativePath+"]" );
        String s = relativePath.append( "/servers" ).toOSString();
        sourceDir = new File(
            s
                );
        userDir = userPath.toFile();
        refresh();
    }

    /**
     * Rebuilds the list from disk, so any in-memory list set through setDefinitions is discarded.
     */
    public void refresh()
    {
        ServerDefinition serverDefinition = null;
        ServerDefinition serverDefinition2 = null;
        
        // load plugin installation directory configurations
        definitions = scanFiles(sourceDir);
        // load working directory configurations
        ArrayList arraylist = scanFiles(userDir);
        // A working definition only replaces an installation definition that has the same name,
        // and it keeps that entry's position. Working definitions with no matching name are not
        // added.
        for(int i = 0; i < arraylist.size(); i++)
        {
            int j = 0;
            serverDefinition2 = (ServerDefinition)arraylist.get(i);
            // Only the first installation entry with a matching name is replaced.
            for(int k = 0; k < definitions.size() && j == 0; k++)
            {
                serverDefinition = (ServerDefinition)definitions.get(k);
                if(serverDefinition.getName().equals(serverDefinition2.getName()))
                {
                    j = 1;
                    // override installation configuration with working configuration
                    definitions.set(k, serverDefinition2);
                }
            }

        }

    }

    public void update(ServerDefinition serverdefinition)
    {
    	toFile(serverdefinition);
    	serverdefinition.getAdminTool().update();
    }

    /**
     * Writes every current definition to the working directory, including unchanged installation
     * ones.
     */
    public void update()
    {
        ServerDefinition serverdefinition;
        for(Iterator iterator = definitions.iterator(); iterator.hasNext(); update(serverdefinition))
            serverdefinition = (ServerDefinition)iterator.next();

    }

    /**
     * Writes to the working directory under the definition file's own name. Any existing working
     * file is first renamed to name + ".bak". The rename result is not checked, so when no working
     * file exists yet the write simply creates it.
     */
    private void toFile(ServerDefinition serverdefinition)
    {
        FileOutputStream fileoutputstream = null;
        String s = userDir.getPath().concat(new StringBuffer(String.valueOf('/')).append(serverdefinition.getDefinitionFile().getName()).toString());
        File file = new File(s);
        File file1 = new File(new StringBuffer(String.valueOf(s)).append(".bak").toString());
        // keep the previous working file as a backup
        file.renameTo(file1);
        try
        {
            fileoutputstream = new FileOutputStream(file);
            fileoutputstream.write(serverdefinition.toString().getBytes());
            fileoutputstream.close();
        }
        catch(FileNotFoundException filenotfoundexception)
        {
            J2EEPlugin.log(filenotfoundexception);
        }
        catch(IOException ioexception)
        {
            J2EEPlugin.log(ioexception);
            try
            {
                fileoutputstream.close();
            }
            catch(IOException closeexception) { }
        }
    }

    /**
     * Returns an empty list when file is not a directory. Only "*.server" files are read, and
     * files that ConfigBuilder returns null for are skipped. On IOException, the definitions
     * collected so far are returned.
     */
    private ArrayList scanFiles(File file)
    {
        ArrayList arraylist = new ArrayList();
        ServerDefinition serverdefinition = null;
        try
        {
            if(file.isDirectory())
            {

                File afile[] = file.listFiles(
		            new FilenameFilter()
		            {
		                public boolean accept(File file, String s)
		                {
		                    if(s.endsWith(".server"))
		                        return true;
		                    return false;
		                }
		
		            }
	            );
                for(int i = 0; i < afile.length; i++)
                {
                    File file1 = afile[i];
                    serverdefinition = ConfigBuilder.getServerDefinition(file1.getCanonicalPath());
                    if(serverdefinition != null)
                    {
                        serverdefinition.setDefinitionFile(file1);
                        arraylist.add(serverdefinition);
                    }
                }

            }
        }
        catch(IOException ioexception)
        {
            J2EEPlugin.log(ioexception);
        }
        return arraylist;
    }

    /**
     * Returns the live list, which refresh() replaces with a new one.
     */
    public ArrayList getDefinitions()
    {
        return definitions;
    }
    
    /**
     * Re-reads all definition files on every call. Returns null when no definition has the name,
     * and s must not be null.
     */
    public ServerDefinition getDefinitionNamed( String s )
    {
    	refresh();
        Iterator iter = getDefinitions().iterator();
        while( iter.hasNext() )
        {
            ServerDefinition ts = (ServerDefinition) iter.next();
            if( s.equals( ts.getName() ) )
            {
                return ts;
            }
        }
        return null;
        
    }

    public void setDefinitions(ArrayList arraylist)
    {
        definitions = arraylist;
    }
}
