/*
 * Builds a three-level tree of projects, their target definition files and the target servers in
 * each, and remembers which server the user last picked. Both constructors take a map from
 * IProject to a list of Targets and call init; the second first wraps the tree in a new "Targets"
 * tab of a CTabFolder. Only server rows carry data, so getSelectedServer returns a TargetServer
 * after a server row is picked and null otherwise. The three icons are created with the object and
 * disposed together when the tree is disposed.
 */
package com.brarario.jdt.j2ee.ui;

import com.brarario.jdt.j2ee.J2EEPlugin;
import com.brarario.jdt.xml.TargetServer;
import com.brarario.jdt.xml.Targets;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class ServerDefinitionsTab
{
	/**
	 * Keys are IProject and values are ArrayLists of Targets, as init casts them.
	 */
	protected HashMap allServers;
	protected TargetServer selectedServer;
	protected final Image fProjectIcon = createImage("icons/folder.gif", getClass());
	protected final Image fServerDefIcon = createImage("icons/hierarchy.gif", getClass());	
	protected final Image fServerIcon = createImage("icons/run_exc.gif", getClass());	
	protected Tree tree;
	
	public ServerDefinitionsTab( HashMap projectsXml, Composite parent )	
	{
		allServers = projectsXml;
		
		selectedServer = null;
		
		init( parent );
	}
	
	public ServerDefinitionsTab( J2EEView mainView, HashMap projectsXml, CTabFolder folder )
	{
		allServers = projectsXml;
		
		selectedServer = null;
		
		CTabItem tab = new CTabItem( folder, SWT.NONE );
		tab.setText("Targets");
		// Sets the color of the tab icon's transparent pixels to the folder background.
		fServerDefIcon.setBackground( folder.getBackground() );
		tab.setImage( fServerDefIcon );
		Composite parent = new Composite(folder, SWT.NONE);
		GridLayout layout = new GridLayout();
		// Zero margins let the tree fill the whole tab.
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		parent.setLayout(layout);
		init( parent );
		tab.setControl( parent );
		tab.setToolTipText( "Target servers to launch" );
	}
	
	public TargetServer getSelectedServer()
	{
		return selectedServer;
	}
	
	public Tree getTree()
	{
		return tree;
	}
	
	private void init( Composite parent )
	{	
		tree = new Tree( parent, SWT.BORDER );
		GridData layoutData = new GridData(GridData.FILL_BOTH);
		tree.setLayoutData(layoutData);
		
		// One root row per project, in the map's iteration order, which HashMap does not fix.
		for(Iterator allProjects = allServers.keySet().iterator(); allProjects.hasNext(); )
		{
			IProject project = (IProject)allProjects.next();

			TreeItem root = new TreeItem(tree, SWT.NULL );
			root.setText( project.getName() );
			root.setImage( fProjectIcon );
			
			for(Iterator targetServers=((ArrayList)allServers.get(project)).iterator(); targetServers.hasNext(); )
			{
				Targets targets = (Targets)targetServers.next();
				TreeItem definitionItem = new TreeItem( root, SWT.NULL );
				// The definition row is labelled with the file of its first server, so each
				// Targets must hold at least one server.
				definitionItem.setText(((TargetServer)targets.getTargetServers().get(0)).getIFile().toString());
				definitionItem.setImage(fServerDefIcon);
				definitionItem.setExpanded(true);
				for(Iterator servers=targets.getTargetServers().iterator(); servers.hasNext(); )
				{
					TargetServer server = (TargetServer) servers.next();
					TreeItem branch = new TreeItem( definitionItem, SWT.NULL );
					branch.setText(server.getName());
					branch.setData(server);	
					branch.setImage(fServerIcon);
				}	
			}
		}

		SelectionListener treeListener = 
			new SelectionListener()
			{
				public void widgetSelected( SelectionEvent e )
				{
					
					// Project and definition rows carry no data, so selecting one resets
					// selectedServer to null.
					selectedServer = (TargetServer)e.item.getData();
				}
				
				public void widgetDefaultSelected( SelectionEvent e )	{}
			};
		tree.addSelectionListener(treeListener); 
		DisposeListener disposeListener=
			new DisposeListener()
			{
				// Ties the icons' lifetime to the tree that shows them, since SWT images are not
				// freed on their own.
				public void widgetDisposed( DisposeEvent e )
				{					
					fProjectIcon.dispose();
					fServerDefIcon.dispose();
					fServerIcon.dispose();						
				}
			};
		tree.addDisposeListener(disposeListener);	         
	}
		
	/**
	 * Loads an image resource found relative to the given class on the current display. A failure
	 * such as a missing resource is logged and replaced by a 1x1 image, so a load failure yields a
	 * blank placeholder that can still be set and disposed rather than an exception.
	 */
	protected static Image createImage(String name, Class clazz) 
	{
		try 
		{
			return new Image(Display.getCurrent(), clazz.getResourceAsStream(name));
		} 
		catch (Exception e) 
		{
			J2EEPlugin.log(e);
			return new Image(Display.getCurrent(), 1, 1);	// dummy image
		}
	}
	

}
