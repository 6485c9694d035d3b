package com.brametix.core.parts;

import javax.inject.Inject;

import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.VisibilityWindowListener;
import org.eclipse.swt.browser.WindowEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Part holding an SWT Browser. Subclasses create {@link #browser} in {@link #createBrowser} from their
 * own @PostConstruct and then call {@link #initialize}.
 */
public abstract class AbstractWebPart<T> extends AMPart<T> {

	protected Browser browser;

	@Inject
	protected UISynchronize sync;

	public AbstractWebPart() {
	}

	protected abstract void createBrowser(Composite parent);

	/** Pages that open a new window get it in a shell of its own with its own browser. */
	protected void initialize(final Display display, Browser browser) {
		browser.addOpenWindowListener(event -> {
			Shell shell = new Shell(display);
			shell.setLayout(new FillLayout());
			Browser popup = new Browser(shell, browser.getStyle() & SWT.EDGE);
			initialize(display, popup);
			popup.addVisibilityWindowListener(new VisibilityWindowListener() {
				@Override
				public void hide(WindowEvent e) {
					((Browser) e.widget).getShell().setVisible(false);
				}

				@Override
				public void show(WindowEvent e) {
					Shell popupShell = ((Browser) e.widget).getShell();
					if (e.location != null) {
						popupShell.setLocation(e.location);
					}
					if (e.size != null) {
						Point size = e.size;
						popupShell.setSize(popupShell.computeSize(size.x, size.y));
					}
					popupShell.open();
				}
			});
			popup.addCloseWindowListener(e -> ((Browser) e.widget).getShell().close());
			popup.addTitleListener(e -> shell.setText(e.title));
			event.browser = popup;
		});
	}

	protected void setUrl(String url) {
		if (browser != null && url != null) {
			browser.setUrl(url);
		}
	}
}
