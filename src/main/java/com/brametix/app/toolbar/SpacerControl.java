/*
 * Adds an empty composite with a FillLayout to the parent, so it takes up a slot in the toolbar's
 * layout.
 */
package com.brametix.app.toolbar;

import javax.annotation.PostConstruct;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

public class SpacerControl {
	
	@PostConstruct
	public void postConstruct(Composite parent) {
		
		Composite body = new Composite(parent, SWT.NONE);
		body.setLayout(new FillLayout());
	}

}
