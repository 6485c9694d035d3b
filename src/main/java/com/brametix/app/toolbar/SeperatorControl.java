/*
 * Adds a separator: an empty label with a 2 × 25 pixel hint, centred in its own composite. Before
 * that it turns redraw back on for the grandparent composite.
 */
package com.brametix.app.toolbar;

import javax.annotation.PostConstruct;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class SeperatorControl {
	
	@PostConstruct
	public void postConstruct(Composite parent) {
		parent.getParent().setRedraw(true);
		
		final Composite body = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().margins(0, 0).spacing(0, 0).numColumns(1).applyTo(body);
		
		Label lbl = new Label(body, SWT.NONE);
		GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).hint(2, 25).grab(false, false).applyTo(lbl);

	}

}
