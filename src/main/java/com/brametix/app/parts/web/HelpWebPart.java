/*
 * Shows help pages in an embedded browser and picks the help page for a given workbench part.
 * postConstruct builds the browser before handing it to the base part's initialize. helpEvent
 * loads any non-empty URL that arrives on the help topic, and getHelpUrl turns a part's element id
 * into a full help URL through HelpUrlService. Selection and refresh are ignored.
 */
package com.brametix.app.parts.web;

import com.brametix.core.parts.AbstractWebPart;
import com.brametix.core.service.HelpUrlService;
import com.brametix.core.service.IAMPartService;
import com.brametix.entity.AMEntity;
import com.brametix.util.Utils;
import com.brametix.web.dialog.SWTScriptFunction;

import java.util.List;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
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

public class HelpWebPart extends AbstractWebPart<AMEntity> {

    @Inject
    IAMPartService amPartService;
    @Inject
    IEventBroker eventBroker;

    @Inject
    public HelpWebPart() {
        super();
    }

    @PostConstruct
    public void postConstruct(Composite parent) {
        GridLayoutFactory.fillDefaults().numColumns(2).applyTo(parent);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(parent);
        // createBrowser assigns the browser field, so it has to run before initialize receives
        // that field.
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
        new SWTScriptFunction(browser, amPartService, eventBroker);
        browser.addProgressListener(new ProgressAdapter() {
            @Override
            public void completed(ProgressEvent event) {
            }
        });
    }

    @Override
    public void refresh() {
    }

    @Override
    protected void receiveSelectedEntity(List<Object> entityList) {
    }

    @Inject
    @Optional
    public void helpEvent(@UIEventTopic("TOPIC_BRAMETIX/HELP") String helpFullUrl) {
        // An empty URL leaves the current page showing instead of clearing it.
        if (Utils.isNotEmpty(helpFullUrl)) {
            setUrl(helpFullUrl);
        }
    }

    public String getHelpUrl(MPart part) {
        // Element ids are matched by prefix and the first match wins, so
        // com.brametix.movie.partdescriptor.EntPart followed by an instance suffix still maps to
        // /web/help/actor/actormanage.html.
        String absUrl = "";
        if (part.getElementId().startsWith("com.brametix.app.partdescriptor.FolderTablePart")) {
            absUrl = "/web/help/folder/foldermanage.html";
        } else if (part.getElementId().startsWith("com.brametix.movie.partdescriptor.EntPart")) {
            absUrl = "/web/help/actor/actormanage.html";
        } else if (part.getElementId().startsWith("com.brametix.app.partdescriptor.CategoryManageTablePart")) {
            absUrl = "/web/help/category/categorymanage.html";
        }
        // Parts with no help page get an empty string without a call to HelpUrlService, and
        // helpEvent ignores that value if it is posted.
        if (Utils.isEmpty(absUrl)) {
            return "";
        }
        return HelpUrlService.getInstance().getHelpUrl(absUrl);
    }

}
