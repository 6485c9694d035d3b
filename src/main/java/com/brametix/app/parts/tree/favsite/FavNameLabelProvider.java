/*
 * Gives the tree's name column its image, plain and styled text, and colors for FavSiteEntity
 * rows. Entries whose URL is empty are drawn in blue.
 */
package com.brametix.app.parts.tree.favsite;

import com.brametix.entity.FavSiteEntity;
import com.brametix.util.Utils;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

public class FavNameLabelProvider extends LabelProvider implements
        DelegatingStyledCellLabelProvider.IStyledLabelProvider, IColorProvider
{
    /**
     * The viewer argument is not kept.
     */
    public FavNameLabelProvider(Viewer viewer)
    {
    }

    public void dispose()
    {
        super.dispose();
    }

    /**
     * Each element must be a FavSiteEntity; the cast throws ClassCastException otherwise.
     */
    public Image getImage(Object obj)
    {
    	FavSiteEntity favSite = (FavSiteEntity) obj;
    	 
    	return favSite.getImage();
    }

    public String getText(Object element) 
    {
    	FavSiteEntity favSite = (FavSiteEntity) element;
        
        return favSite.getFavName();
    }

    public StyledString getStyledText(Object element)
    {
    	FavSiteEntity favSite = (FavSiteEntity) element;
    	 
        return new StyledString(favSite.getFavName());
    }

    /**
     * Returning null keeps the tree's default color. Display.getCurrent needs the UI thread, and
     * system colors must not be disposed.
     */
    public Color getForeground(Object element)
    {
        if(element instanceof FavSiteEntity)
        {
        	FavSiteEntity favSite = (FavSiteEntity) element;
        	
        	String url = favSite.getFavUrl();
        	if (Utils.isEmpty(url))
        	{
        		return Display.getCurrent().getSystemColor(SWT.COLOR_BLUE);
        	}
        }
        
        return null;
    }

    /**
     * Null keeps the default background for every row.
     */
    public Color getBackground(Object element)
    {
    	return null;
    }
}
