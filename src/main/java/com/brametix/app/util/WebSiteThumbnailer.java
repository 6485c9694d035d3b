package com.brametix.app.util;

import com.brametix.ui.GUIHelper;
import com.brametix.util.ImageUtil;

import java.io.IOException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Generates a thumbnail of a webpage.
 */
public class WebSiteThumbnailer {
    /**
     * The browser fills the shell, so the capture is at most 1200 by 800.
     */
    private static final int WIDTH = 1200;
    private static final int HEIGHT = 800;

	
    
    WebSiteThumbnailListener listener;
    
    public interface WebSiteThumbnailListener {
    	void onCompleted(byte [] imgData);
    }
    
    public WebSiteThumbnailer() {
    	
    }

    /**
     * Creates a screenshot and passes its image data to the listener
     *
     * @param url url to create a screenshot of
     */
    public void createScreenShot(String url) {
        final Display display = GUIHelper.getDisplay();
        // Widgets are created here, so this must run on the UI thread.
        final Shell shell = new Shell(SWT.NO_TRIM | SWT.TOOL);
        shell.setLayout(new FillLayout());
        final Browser browser = new Browser(shell, SWT.EMBEDDED);
        // With scripts off, content that only scripts render is missing from the capture.
        browser.setJavascriptEnabled(false);
        
        browser.addProgressListener(new ProgressListener() {
            @Override
            public void changed(ProgressEvent event) {
            }

            @Override
            public void completed(ProgressEvent event) {
                shell.forceActive();
                // The grab is deferred until after this callback returns (WebKitGTK paints the
                // loaded page only after it). If no listener is set, the data is dropped. A failed
                // load completes twice; the later grab finds the shell already disposed.
                display.timerExec(500, new Runnable() {
                    @Override
                    public void run() {
                        if (shell.isDisposed()) return;
                        byte [] imgData = grab(display, shell, browser);
                        if( listener != null )
                        	listener.onCompleted(imgData);
                    }
                });
            }
        });

        try {
            browser.setUrl(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The size is set before open, after loading has started.
        shell.setSize(WIDTH, HEIGHT);
        shell.open();
    }

    
    public void setListener(WebSiteThumbnailListener listener) {
    	this.listener = listener;
    }
    /**
     * Grabs the contents of the browser instance and returns it as image data
     *
     * @param display the display
     * @param shell the shell
     * @param browser the browser
     */
    private byte [] grab(Display display, Shell shell, Browser browser) {
        // The image takes the browser's bounds. Disposing the shell at the end means each instance
        // serves one capture.
        Image image = new Image(display, browser.getBounds());
        GC gc = new GC(browser);
        gc.copyArea(image, 0, 0);
        gc.dispose();
        byte [] imgData = ImageUtil.byteFromImageData( image.getImageData() );
        image.dispose();
        shell.dispose();
        return imgData;
    }

    /**
     * Main program entry
     * @param args arguments
     * @throws IOException on IO failure
     */
    public static void main(String[] args) throws IOException {
        String url = "http://www.naver.com";
        WebSiteThumbnailer webThumb = new WebSiteThumbnailer();
        webThumb.createScreenShot(url);
    }
}
