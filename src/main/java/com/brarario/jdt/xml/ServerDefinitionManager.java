/*
 * Builds one list of server definitions from the .server files in a servers subdirectory of the
 * install path and in a user directory, where a user file replaces the installed definition of the
 * same name. The constructor builds the list through refresh, and each name lookup calls refresh
 * again, so lookups read the files anew. Updates write a definition's text into the user
 * directory, keep the previous file as a .bak, and then tell its admin tool to update.
 */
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

    public ServerDefinitionManager(
    	Path relativePath,
    	IPath userPath	
    )
    {
    	J2EEPlugin.log( "Creating server definition manager["+relativePath+"]" );
        sourceDir = new File(
            relativePath.append( "/servers" ).toOSString()
                );
        userDir = userPath.toFile();
        // Runs here so that definitions is filled before any getter is used; without it
        // getDefinitions would return null.
        refresh();
    }

    public void refresh()
    {
        ServerDefinition installed = null;
        ServerDefinition working = null;
        
        // load plugin installation directory configurations
        definitions = scanFiles(sourceDir);
        // load working directory configurations
        ArrayList workingDefinitions = scanFiles(userDir);
        // A working definition replaces only the first installed one with an equal name, and one
        // that matches no installed name is not added. Example: installed A and B with working B
        // and C give A and the working B.
        for(int i = 0; i < workingDefinitions.size(); i++)
        {
            int replaced = 0;
            working = (ServerDefinition)workingDefinitions.get(i);
            for(int k = 0; k < definitions.size() && replaced == 0; k++)
            {
                installed = (ServerDefinition)definitions.get(k);
                if(installed.getName().equals(working.getName()))
                {
                    replaced = 1;
                    // override installation configuration with working configuration
                    definitions.set(k, working);
                }
            }

        }

    }

    public void update(ServerDefinition definition)
    {
    	toFile(definition);
    	// The file is written before the admin tool is told to update; a failed write is only
    	// logged, so the admin tool update still runs.
    	definition.getAdminTool().update();
    }

    public void update()
    {
        for(Iterator iterator = definitions.iterator(); iterator.hasNext();)
            update((ServerDefinition)iterator.next());

    }

    private void toFile(ServerDefinition definition)
    {
        FileOutputStream out = null;
        // The working file reuses the name of the file the definition was loaded from, so a later
        // refresh reads it back from the user directory.
        String path = userDir.getPath() + '/' + definition.getDefinitionFile().getName();
        File file = new File(path);
        File backup = new File(path + ".bak");
        // keep the previous working file as a backup
        file.renameTo(backup);
        try
        {
            out = new FileOutputStream(file);
            out.write(definition.toString().getBytes());
            out.close();
        }
        catch(FileNotFoundException e)
        {
            J2EEPlugin.log(e);
        }
        catch(IOException e)
        {
            J2EEPlugin.log(e);
            try
            {
                out.close();
            }
            catch(IOException closeexception) { }
        }
    }

    private ArrayList scanFiles(File file)
    {
        ArrayList found = new ArrayList();
        ServerDefinition definition = null;
        try
        {
            // A path that is not a directory, such as a missing user directory, yields an empty
            // list.
            if(file.isDirectory())
            {

                File files[] = file.listFiles(
		            new FilenameFilter()
		            {
		                public boolean accept(File dir, String name)
		                {
		                    if(name.endsWith(".server"))
		                        return true;
		                    return false;
		                }
		
		            }
	            );
                for(int i = 0; i < files.length; i++)
                {
                    File definitionFile = files[i];
                    definition = ConfigBuilder.getServerDefinition(definitionFile.getCanonicalPath());
                    // A null result from ConfigBuilder skips that file.
                    if(definition != null)
                    {
                        definition.setDefinitionFile(definitionFile);
                        found.add(definition);
                    }
                }

            }
        }
        catch(IOException e)
        {
            // An IOException from getCanonicalPath ends the scan; definitions read before it are
            // still returned.
            J2EEPlugin.log(e);
        }
        return found;
    }

    public ArrayList getDefinitions()
    {
        return definitions;
    }
    
    /**
     * Re-reads all definition files on every call. Returns null when no definition has the name,
     * and name must not be null.
     */
    public ServerDefinition getDefinitionNamed( String name )
    {
    	// Because the list is rebuilt from disk, changes to definition objects that update has not
    	// yet written are not seen here.
    	refresh();
        Iterator iter = getDefinitions().iterator();
        while( iter.hasNext() )
        {
            ServerDefinition definition = (ServerDefinition) iter.next();
            if( name.equals( definition.getName() ) )
            {
                return definition;
            }
        }
        return null;
        
    }

    public void setDefinitions(ArrayList definitions)
    {
        // A list set here lasts only until the next refresh, and getDefinitionNamed triggers one.
        this.definitions = definitions;
    }
}
