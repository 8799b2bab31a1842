/*
 * Shows problem markers in a single-selection table, one row per marker with its detail text and a
 * shared error icon, and lets the user jump to a marker by double-click or through a context menu.
 * Each row keeps its LombozMarker as item data, which the handlers cast back and pass to the
 * owning J2EEView. The icon is freed when the parent composite is disposed.
 */
package com.brarario.jdt.j2ee.ui;

import com.brarario.jdt.j2ee.Util;
import com.brarario.jdt.j2ee.core.LombozMarker;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

class ProblemDetailView
{
	Table fDetailView;
	J2EEView fJ2EEView;
	private final Image fExceptionIcon = Util.createImage("icons/error.gif", getClass());
	
	public ProblemDetailView( Composite parent, J2EEView j2eeView, 
							  ArrayList probs )
	{
		this.fJ2EEView = j2eeView;
		fDetailView = new Table( parent, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL );
		fDetailView.addMouseListener(new MouseAdapter(){
			public void mouseDoubleClick( MouseEvent e )
			{
				// A double-click on empty space leaves the selection empty, so nothing opens.
				if(fDetailView.getSelection().length>0)
				{
					fJ2EEView.goToProblem( (LombozMarker)fDetailView.getSelection()[0].getData() );
				}
			}
		});		
		
		setMenuListener( new IMenuListener()
		{
			public void menuAboutToShow( IMenuManager manager )
			{
				// The menu is rebuilt on each showing, so both entries appear only while a row is
				// selected; each acts on the first selected row.
				if(fDetailView.getSelectionCount()>0)
				{
					manager.add(new Action( "&Goto File" ){
						public void run()
						{
							fJ2EEView.goToProblem( (LombozMarker)fDetailView.getSelection()[0].getData());			
						}
					});
				
				manager.add(new Action( "&Goto included file" ){
					public void run()
					{
						fJ2EEView.goToIncludedProblem( (LombozMarker)fDetailView.getSelection()[0].getData() );
					}					
				});
				}
			}
		});
		// Sets the color of the icon's transparent pixels to the table background.
		fExceptionIcon.setBackground( fDetailView.getBackground() );		
		parent.addDisposeListener( new DisposeListener(){
			public void widgetDisposed(DisposeEvent e )
			{
				disposeIcons();				
			}
		});
		
		showProblems( probs );
	}
	
	private void setMenuListener( IMenuListener menuListener )
	{
		MenuManager menuManager = new MenuManager();
		// Emptying the menu before each showing lets the listener rebuild it for the current
		// selection.
		menuManager.setRemoveAllWhenShown(true);
		menuManager.addMenuListener( menuListener );
		Menu menu = menuManager.createContextMenu( fDetailView );
		fDetailView.setMenu( menu );
	}
	
	void disposeIcons()
	{
		if( fExceptionIcon != null && !fExceptionIcon.isDisposed() )
		{
			fExceptionIcon.dispose();
		}		
	}
	
	protected Composite getComposite()
	{
		return fDetailView;
	}	
	
	/**
	 * Replaces all rows with the given markers and returns how many are shown: three markers give
	 * three rows and a result of 3, while null or an empty list leaves the table empty and returns
	 * 0.
	 */
	public int showProblems( ArrayList problemList )
	{
		clear();		
		
		if(problemList==null)
			return 0;
		
		if(problemList.size()==0)
			return 0;
		
		
		for( Iterator i= problemList.iterator(); i.hasNext(); )
		{
			LombozMarker prob = (LombozMarker)i.next();
			TableItem item = new TableItem( fDetailView, SWT.NONE );
			item.setText( prob.getDetail() );
			item.setImage( fExceptionIcon );
			item.setData( prob );
		}
		
		return problemList.size();
	}
	
	protected void clear()
	{
		fDetailView.removeAll();		
	}
		
	
}
