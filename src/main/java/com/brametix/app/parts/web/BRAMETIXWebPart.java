/*
 * Hosts an embedded browser whose page and tab label change on open requests. postConstruct lays
 * out the parent, builds the browser and then initializes the base part with it. openWeb maps each
 * handled open type to a label and a local URL, and openWebEvent calls it from the UI event topic
 * by type name.
 */
package com.brametix.app.parts.web;

import com.brametix.core.parts.AbstractWebPart;
import com.brametix.core.service.IAMPartService;
import com.brametix.entity.AMEntity;
import com.brametix.web.BRAMETIXWebOpenType;
import com.brametix.web.LocalURL;
import com.brametix.web.dialog.SWTScriptFunction;

import java.util.List;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.ProgressAdapter;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.TitleEvent;
import org.eclipse.swt.browser.TitleListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * Browser part that loads one of several local pages chosen by BRAMETIXWebOpenType; it ignores
 * selection and refresh.
 */
public class BRAMETIXWebPart extends AbstractWebPart<AMEntity> {

    @Inject
    IAMPartService amPartService;
    @Inject
    IEventBroker eventBroker;

    @Inject
    public BRAMETIXWebPart() {
        super();
    }

    @PostConstruct
    public void postConstruct(Composite parent) {
        // The parent gets a two-column grid, and the browser spans both columns so it fills the
        // whole part.
        GridLayoutFactory.fillDefaults().numColumns(2).applyTo(parent);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(parent);
        // createBrowser must run first because it assigns the browser that initialize receives.
        createBrowser(parent);
        initialize(Display.getDefault(), browser);
    }

    @Override
    protected void createBrowser(Composite parent) {
        browser = new Browser(parent, SWT.BORDER);
        GridDataFactory.fillDefaults().grab(true, true).span(2, 1).applyTo(browser);
        browser.addTitleListener(new TitleListener() {
            @Override
            public void changed(TitleEvent event) {
            }
        });
        // Field injection is complete before @PostConstruct runs, so the part service and event
        // broker passed here are already set; the script-function object is not kept in a field.
        new SWTScriptFunction(browser, amPartService, eventBroker);
        browser.addProgressListener(new ProgressAdapter() {
            @Override
            public void completed(ProgressEvent event) {
            }
        });
    }

    /**
     * An open type other than the four handled here changes neither the label nor the page.
     */
    public void openWeb(BRAMETIXWebOpenType type) {
        if (BRAMETIXWebOpenType.ActorList == type) {
            mPart.setLabel("배우 리스트");
            setUrl(LocalURL.getActorList());
        } else if (BRAMETIXWebOpenType.Help == type) {
            mPart.setLabel("도움말");
            setUrl(LocalURL.getHelp());
        } else if (BRAMETIXWebOpenType.LocalDBSearch == type) {
            mPart.setLabel("나의 DB 검색");
            setUrl(LocalURL.getLocal_DB_Search());
        } else if (BRAMETIXWebOpenType.MediaDBSearch == type) {
            mPart.setLabel("전체 DB 검색");
            setUrl(LocalURL.getMedia_DB_Search());
        }
    }

    /** The page that a local page's link asks for (brametix.js: brametixOpenWeb), by its BRAMETIXWebOpenType name. */
    @Inject
    @Optional
    public void openWebEvent(@UIEventTopic("TOPIC_BRAMETIX/OPEN_WEB") String type) {
        // valueOf needs the exact constant name; any other string throws IllegalArgumentException
        // and nothing is opened.
        openWeb(BRAMETIXWebOpenType.valueOf(type));
    }

    @Override
    public void refresh() {
    }

    @Override
    protected void receiveSelectedEntity(List<Object> entityList) {
    }

}
