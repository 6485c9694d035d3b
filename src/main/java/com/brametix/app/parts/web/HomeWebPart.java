/*
 * Shows the local home page in an embedded browser and keeps it current. postConstruct builds and
 * initializes the browser, which loads the home URL, and then registers with AppDescriptor; a
 * descriptor change or a refresh reloads the home URL, and preDestroy unregisters. When a part is
 * activated and the local web service has not started, the page is replaced with an error message
 * that names the local port.
 */
package com.brametix.app.parts.web;

import com.brametix.core.parts.AbstractWebPart;
import com.brametix.core.service.IAMPartService;
import com.brametix.entity.AMEntity;
import com.brametix.model.app.AppDescriptor;
import com.brametix.web.LocalURL;
import com.brametix.web.dialog.SWTScriptFunction;
import com.brametix.web.service.IAMWebService;
import com.google.common.eventbus.Subscribe;

import java.util.List;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;

import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.workbench.UIEvents;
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
import org.osgi.service.event.Event;

public class HomeWebPart extends AbstractWebPart<AMEntity> {

    @Inject
    private IAMPartService amPartService;
    @Inject
    private IEventBroker eventBroker;
    @Inject
    private UISynchronize sync;
    @Inject
    private IAMWebService webService;

    @Inject
    public HomeWebPart() {
        super();
    }

    @PostConstruct
    public void postConstruct(Composite parent) {
        GridLayoutFactory.fillDefaults().numColumns(2).applyTo(parent);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(parent);
        createBrowser(parent);
        // Registration comes after createBrowser because onChangeAppDescriptor uses the browser.
        AppDescriptor.getInstance().subscribe(this);
    }

    @Override
    protected void createBrowser(Composite parent) {
        // Unlike the other web parts, this browser has no border and is initialized inside
        // createBrowser, before the home page loads.
        browser = new Browser(parent, SWT.NONE);
        GridDataFactory.fillDefaults().grab(true, true).span(2, 1).applyTo(browser);
        browser.addTitleListener(new TitleListener() {
            @Override
            public void changed(TitleEvent event) {
            }
        });
        // JavaScript is switched on before the script functions are attached and before the first
        // page loads.
        browser.setJavascriptEnabled(true);
        new SWTScriptFunction(browser, amPartService, eventBroker);
        browser.addProgressListener(new ProgressAdapter() {
            @Override
            public void completed(ProgressEvent event) {
            }
        });
        initialize(Display.getDefault(), browser);
        browser.setUrl(LocalURL.getHome());
    }

    @Inject
    @Optional
    public void handleBringToTop(@UIEventTopic(UIEvents.UILifeCycle.ACTIVATE) Event event) {
        // Activation events whose element is not an MPart are ignored.
        final Object element = event.getProperty(UIEvents.EventTags.ELEMENT);
        if (!(element instanceof MPart)) {
            return;
        }
        MPart part = (MPart) element;
        part.getElementId().equals("com.brametix.app.part.HomePart");
        int portNo = LocalURL.getLocalPort();
        // While the server is not started, the home page is overwritten on each activation; the
        // HTML message says the port could not be bound and includes portNo, so the user can close
        // the program holding it or change the port in preferences.
        if(!webService.isServerStarted()) {
            String htmlContent = "AMRCP를 위한 웹서버를 구동할수 없습니다. (포트 바인딩 오류)<br><br>-신규 유저의 경우 인증을 수행할 수 없으며, 라이브 뷰 기능이 작동하지 않습니다.<br><br>"
               + "프로그램 재시작이후에도 동일 문제가 발생시, 컴퓨터를 리부팅하거나 "+portNo+" 포트를 사용하는 프로그램을 종료후 다시 실행하세요.<br><br>포트번호가 이미 사용되어지는 경우, 환경설정에서 포트 번호를 변경하세요.";
            browser.setText(htmlContent);
        }
    }

    @Override
    public void refresh() {
        browser.setUrl(LocalURL.getHome());
    }

    @Subscribe
    public void onChangeAppDescriptor(AppDescriptor appDescriptor) {
        // The subscriber may be called off the UI thread, so the browser update is queued on the
        // UI thread, where SWT widgets must be used.
        sync.asyncExec(() -> {
            browser.setUrl(LocalURL.getHome());
        });
    }

    @Override
    protected void receiveSelectedEntity(List<Object> entityList) {
    }

    @PreDestroy
    public void preDestroy() {
        // Unregistering keeps AppDescriptor from holding this part and calling it after its
        // browser is disposed.
        AppDescriptor.getInstance().unSubscribe(this);
    }

}
