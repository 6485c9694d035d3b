/*
 * Hosts an embedded SWT browser with a navigation toolbar, an address combo, a keyword search
 * combo, and a status line with a progress bar. It also has a button that hands the current page
 * HTML to WebImageAllDownloader, which saves into the folder last recorded by the history service.
 * postConstruct builds the toolbar, the download button and the address row, then calls
 * createBrowser last, because the browser listeners use combo_url and the navigation actions.
 * Navigation requests call animateReloadButton(true), which enables Stop. The location-changed
 * event calls it with false, rebuilds the URL history and syncs Back and Forward enablement.
 */
package com.brametix.app.parts.web;

import com.brametix.app.util.WebImageAllDownloader;
import com.brametix.core.parts.AbstractWebPart;
import com.brametix.core.service.AMHistoryService;
import com.brametix.entity.AMEntity;
import com.brametix.entity.MyFileFolder;
import com.brametix.resource.AMImages;
import com.brametix.ui.AMDialog;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.LocationListener;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.swt.browser.StatusTextEvent;
import org.eclipse.swt.browser.StatusTextListener;
import org.eclipse.swt.browser.TitleEvent;
import org.eclipse.swt.browser.TitleListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.ToolBar;

public class WebBrowserPart extends AbstractWebPart<AMEntity> {

    /**
     * Supplies the most recent entity, which decides where downloaded images are saved.
     */
    @Inject AMHistoryService historyService;
    
	@Inject public WebBrowserPart() {
	}
    
    @Inject IEventBroker broker;

    Label labelStatus;

    private Combo		combo_url;
    private Combo		combo_search;
    /**
     * Keyword of the last search sent. A submit with the same text is ignored, and null means no
     * search yet, so the first submit always runs.
     */
    protected String	last_search;
    /**
     * Key and value are both the keyword, so repeated searches collapse into one entry. The combo
     * items come from values() in HashMap order, not in submit order.
     */
    private HashMap<String, String> search_history = new HashMap<String, String>();

    /**
     * Loading flag written only by animateReloadButton(boolean).
     */
    private boolean animateReloadButton = false;

    Action actionStop, actionRefresh, actionForward, actionBackward;

    protected int imageNumber = 0;

    /**
     * Maps each visited URL to itself, deduplicating like search_history. It is refilled on every
     * location change.
     */
    private HashMap<String, String> history = new HashMap<String, String>();

    @PostConstruct
    public void postConstruct(Composite parent) {

        // Two columns: the first row holds the toolbar and the download button, and every later
        // row spans both columns.
        GridLayoutFactory.fillDefaults().numColumns(2).applyTo(parent);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(parent);

        // Tool Bar
        final int style = SWT.FLAT | SWT.LEFT;
        ToolBar toolBar = new ToolBar(parent, style);
        GridDataFactory.fillDefaults().grab(false, false)
                .align(SWT.LEFT, SWT.CENTER).applyTo(toolBar);
        ToolBarManager manager = new ToolBarManager(toolBar);

        actionBackward = new Action("&Backword",
                AMImages.Browser_Backward.getDescriptor()) {
            @Override
            public void run() {
                animateReloadButton(true);
                browser.back();
            }
        };
        // Back and Forward start disabled and are set only from the location-changed listener,
        // using the browser's own back and forward state.
        actionBackward.setEnabled(false);

        actionForward = new Action("&Forward",
                AMImages.Browser_Forward.getDescriptor()) {
            public void run() {
                animateReloadButton(true);
                browser.forward();
            }
        };
        actionForward.setEnabled(false);

        // Stop halts the load and clears the loading flag, which disables Stop itself.
        actionStop = new Action("&Stop", AMImages.Browser_Stop.getDescriptor()) {
            public void run() {
                browser.stop();
                animateReloadButton(false);
            }
        };

        actionRefresh = new Action("&Refresh",
                AMImages.Browser_Refresh.getDescriptor()) {
            public void run() {
                animateReloadButton(true);
                browser.refresh();
            }
        };

        Action actionHome = new Action("&Home",
                AMImages.Browser_Home.getDescriptor()) {
            public void run() {
                animateReloadButton(true);
                browser.setUrl("http://www.naver.com");
            }
        };

        manager.add(actionBackward);
        manager.add(actionForward);
        manager.add(actionStop);
        manager.add(actionRefresh);
        manager.add(actionHome);

        manager.add(new Separator());

        // update(true) forces the toolbar items to be built from the actions before pack()
        // measures the toolbar.
        manager.update(true);
        toolBar.pack();

        final Button imgDownBtn = new Button(parent, SWT.NONE);
        GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).grab(false, false).applyTo(imgDownBtn);
        imgDownBtn.setImage(AMImages.Browser_Download.getImage());
        imgDownBtn.setText("이미지 다운");

        imgDownBtn.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				// The target is used only if it is a MyFileFolder. Null or any other type fails
				// instanceof and reaches the error branch.
				Object activeEntity = historyService.getRecentEntity();

				if (activeEntity instanceof MyFileFolder) {
					File saveDir = new File(((MyFileFolder)activeEntity).getPath());
					if (!saveDir.exists()) {
						AMDialog.error("저장할 폴더가 존재하지  않습니다.");
						return;
					}

		            // 현재 browser url 에서 호스트명 검출
		            String url = browser.getUrl().toLowerCase();
		            url = url.replace("http://", "").replace("https://", "");
		            
		            String hostName = (url.split("/"))[0];
		            
		            // The HTML is read here, on the UI thread, because the job's worker thread
		            // must not touch the Browser widget. The job works only on this captured
		            // string.
		            final String html = browser.getText();
		            
		            // Nothing is downloaded unless the user confirms. Cancelling just ends the
		            // handler.
		            if (MessageDialog.openConfirm(parent.getShell(), "확인", "["+saveDir.getName()+"] 폴더로 웹의 이미지를 모두 다운 받으시겠습니까?")) {
		            	
						// The download runs in a background Job so the UI stays responsive. Both
						// outcome dialogs go back through sync.syncExec, because SWT dialogs must
						// be opened on the UI thread.
						final Job job = Job.create("Web page image down..", monitor -> {

				            try {
				            	// getCanonicalPath may throw IOException. That and any downloader
				            	// failure land in the catch, which prints the trace and shows an
				            	// error dialog with the exception message.
				            	WebImageAllDownloader downloader = new WebImageAllDownloader(saveDir.getCanonicalPath(),
				            			html, false);
				        		downloader.downAndSave();

				        		// 완료
				        		sync.syncExec(new Runnable() {
				                    @Override
				                    public void run() {
				                    	MessageDialog.openInformation(parent.getShell(), "Info", "다운이 완료되었습니다. ["+saveDir.getName()+"] 폴더에서 확인하세요.");
				                    }
				        		});

				            } catch (Exception ex) {
				            	ex.printStackTrace();
				            	sync.syncExec(() -> MessageDialog.openError(parent.getShell(), "Error", "다운에 실패하였습니다. "+ex.getMessage()));
				            }
			        	});
			        	job.schedule();
		            }
					
				} else {
					AMDialog.error("폴더가 선택되지 않았습니다. 저장할 폴더를 선택하세요.");
				}
				
			}
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});        
        
        // Address bar
        Composite compositeLocation = new Composite(parent, SWT.NULL);
        // Five columns: address label, URL combo, Go button, search combo and search button. The
        // row spans both parent columns.
        GridLayoutFactory.fillDefaults().numColumns(5).applyTo(compositeLocation);
        GridDataFactory.fillDefaults().grab(true, false).span(2, 1).applyTo(compositeLocation);

        final Label labelAddress = new Label(compositeLocation, SWT.NONE);
        labelAddress.setText(" Address");
        GridDataFactory.fillDefaults().grab(false, false).align(SWT.RIGHT, SWT.CENTER).applyTo(labelAddress);

        combo_url = new Combo(compositeLocation, SWT.BORDER | SWT.DROP_DOWN);
        combo_url.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        combo_url.setToolTipText("Url");
        combo_url.setVisibleItemCount(10);
        combo_url.addSelectionListener(new SelectionListener() {
            public void widgetDefaultSelected(SelectionEvent e) {
                widgetSelected(e);
            }

            public void widgetSelected(SelectionEvent e) {
                if ((combo_url.getSelectionIndex() >= 0 && !combo_url.getText()
                        .equalsIgnoreCase(combo_url.getItem(combo_url.getSelectionIndex())))
                        || !combo_url.getText().equalsIgnoreCase(browser.getUrl())) {
                    animateReloadButton(true);
                    browser.setUrl(combo_url.getText());
                }
            }
        });
        
        final Button button_go = new Button(compositeLocation, SWT.PUSH);
        GridDataFactory.fillDefaults().grab(false, false).align(SWT.LEFT, SWT.CENTER)
        .applyTo(button_go);
        button_go.setToolTipText("Open");
        button_go.setImage(AMImages.Browser_Go.getImage());
        button_go.addSelectionListener(new SelectionListener() {
            public void widgetDefaultSelected(SelectionEvent e) {
                widgetSelected(e);
            }

            public void widgetSelected(SelectionEvent e) {
                // Same test as the URL combo, so pressing Enter in the combo and clicking Go
                // behave alike.
                if ((combo_url.getSelectionIndex() >= 0 && !combo_url.getText()
                        .equalsIgnoreCase(combo_url.getItem(combo_url.getSelectionIndex())))
                        || !combo_url.getText().equalsIgnoreCase(browser.getUrl())) {
                    animateReloadButton(true);
                    browser.setUrl(combo_url.getText());
                }
            }
        });
        
        combo_search = new Combo(compositeLocation, SWT.BORDER | SWT.DROP_DOWN);
        GridData gridData = new GridData(SWT.FILL, SWT.CENTER, false, false);
        gridData.widthHint = 80;
        combo_search.setLayoutData(gridData);
        combo_search.setVisibleItemCount(10);
        combo_search.setToolTipText("Keywords");
        combo_search.addSelectionListener(new SelectionListener() {
            public void widgetDefaultSelected(SelectionEvent e) {
                widgetSelected(e);
            }

            public void widgetSelected(SelectionEvent e) {
                // The condition reduces to "no previous search, or different text". Submitting
                // "cats" twice sends one request, while "cats", "dogs", "cats" sends three.
                if ((last_search != null && !combo_search.getText().equals(last_search))
                        || last_search == null) {
                    search_history.put(combo_search.getText(), combo_search.getText());
                    // The text is saved and restored around setItems so the keyword stays in the
                    // field after the item list is replaced.
                    String temp = combo_search.getText();
                    combo_search.setItems(search_history.values().toArray(new String[0]));
                    combo_search.setText(temp);
                    animateReloadButton(true);
                    // The keyword is appended after q= exactly as typed.
                    browser.setUrl("http://www.google.com/search?q=" + combo_search.getText());
                    last_search = combo_search.getText();
                }
            }
        });

        final Button button_search = new Button(compositeLocation, SWT.PUSH);
        button_search.setToolTipText("Search");
        button_search.setImage(AMImages.Browser_Search.getImage());
        button_search.addSelectionListener(new SelectionListener() {
            public void widgetDefaultSelected(SelectionEvent e) {
                widgetSelected(e);
            }

            public void widgetSelected(SelectionEvent e) {
                // Mirrors the combo_search listener, so the button and Enter in the search combo
                // share one behaviour.
                if ((last_search != null && !combo_search.getText().equals(last_search))
                        || last_search == null) {
                    search_history.put(combo_search.getText(), combo_search.getText());
                    String temp = combo_search.getText();
                    combo_search.setItems(search_history.values().toArray(new String[0]));
                    combo_search.setText(temp);
                    animateReloadButton(true);
                    browser.setUrl("http://www.google.com/search?q=" + combo_search.getText());
                    last_search = combo_search.getText();
                }
            }
        });
        
        
        createBrowser(parent);
        
    }


    protected void createBrowser(Composite parent) {

    	// The browser takes the remaining space across both columns. The status row below it has a
    	// fixed 23-pixel height hint.
    	browser = new Browser(parent, SWT.NONE);
        GridDataFactory.fillDefaults().grab(true, true)
        .span(2, 1).applyTo(browser);
        browser.addLocationListener(new LocationListener() {
            public void changed(LocationEvent event) {
                // Runs after each navigation. It adds the URL to history, repopulates the combo,
                // then sets the combo text to the current URL. It also updates Back and Forward
                // from the browser and disables Stop.
                history.put(browser.getUrl(), browser.getUrl());
                combo_url.setItems(history.values().toArray(new String[0]));
                combo_url.setText(browser.getUrl());

                actionBackward.setEnabled(browser.isBackEnabled());
                actionForward.setEnabled(browser.isForwardEnabled());

                animateReloadButton(false);
            }

            public void changing(LocationEvent event) {
                // changing fires before any navigation, including link clicks inside the page, so
                // Stop is enabled even for loads not started from the toolbar.
                animateReloadButton(true);
            }
        });

        
        final Composite compositeStatus = new Composite(parent, SWT.NONE);
        GridLayoutFactory.fillDefaults().spacing(0, 0).margins(0, 0).numColumns(2).applyTo(compositeStatus);
        GridDataFactory.fillDefaults().hint(0, 23)
        .grab(true, false).span(2, 1).applyTo(compositeStatus);

        labelStatus = new Label(compositeStatus, SWT.NONE);
        labelStatus.setText("Ready");
        labelStatus.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        final ProgressBar progressBar = new ProgressBar(compositeStatus, SWT.SMOOTH);

        browser.addProgressListener(new ProgressListener() {
            public void changed(ProgressEvent event) {
                // The maximum is reset from each event's total before setting the current value.
                // completed empties the bar again.
                progressBar.setMaximum(event.total);
                progressBar.setSelection(event.current);
            }

            public void completed(ProgressEvent event) {
                progressBar.setSelection(0);
            }
        });

        browser.addStatusTextListener(new StatusTextListener() {
            public void changed(StatusTextEvent event) {
                // Mirrors whatever status text the browser reports, replacing the initial "Ready".
                labelStatus.setText(event.text);
            }
        });
        browser.addTitleListener(new TitleListener() {
            public void changed(TitleEvent event) {
            }
        });

        initialize(Display.getDefault(), browser);
	}


	/**
	 * Sets the loading flag, enables Stop only while it is true, and resets imageNumber to 0 on
	 * every call.
	 */
	public void animateReloadButton(boolean animate) {
        if (!animateReloadButton && animate) {
            animateReloadButton = animate;
        }
        animateReloadButton = animate;
        actionStop.setEnabled(animate);
        imageNumber = 0;
    }

	/**
	 * Does nothing, so refresh requests leave the browser untouched.
	 */
	@Override
	public void refresh() {
		
	}
	
	/**
	 * Does nothing. Entities passed in are ignored, and the download button reads the history
	 * service instead.
	 */
	@Override
	protected void receiveSelectedEntity(List<Object> entityList) {
		
	}
}
