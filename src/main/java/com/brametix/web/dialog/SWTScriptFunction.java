package com.brametix.web.dialog;

import com.brametix.core.service.IAMPartService;

import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;

/**
 * Registers the JavaScript functions the local pages call on a browser:
 * <ul>
 * <li>{@code amOpenPart(partDescId)}: shows the part (IAMPartService.showPart(id, true)); returns true if shown.</li>
 * <li>{@code amPostEvent(topic, data)}: posts the string data on the event broker topic.</li>
 * </ul>
 * The functions are disposed with the browser.
 */
public class SWTScriptFunction {

    public SWTScriptFunction(Browser browser, IAMPartService amPartService, IEventBroker eventBroker) {
        new OpenPartFunction(browser, amPartService);
        new PostEventFunction(browser, eventBroker);
    }

    static class OpenPartFunction extends BrowserFunction {
        private final IAMPartService amPartService;

        OpenPartFunction(Browser browser, IAMPartService amPartService) {
            super(browser, "amOpenPart");
            this.amPartService = amPartService;
        }

        @Override
        public Object function(Object[] arguments) {
            if (arguments.length < 1 || !(arguments[0] instanceof String)) {
                return Boolean.FALSE;
            }
            return amPartService.showPart((String) arguments[0], true) != null;
        }
    }

    static class PostEventFunction extends BrowserFunction {
        private final IEventBroker eventBroker;

        PostEventFunction(Browser browser, IEventBroker eventBroker) {
            super(browser, "amPostEvent");
            this.eventBroker = eventBroker;
        }

        @Override
        public Object function(Object[] arguments) {
            if (arguments.length < 1 || !(arguments[0] instanceof String)) {
                return Boolean.FALSE;
            }
            String data = arguments.length > 1 && arguments[1] != null ? String.valueOf(arguments[1]) : "";
            return eventBroker.post((String) arguments[0], data);
        }
    }
}
