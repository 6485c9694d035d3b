package com.brametix.core.service;

import org.eclipse.e4.core.contexts.ContextFunction;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.model.application.MApplication;

/**
 * Supplies {@link IAMPartService} to e4 injection: one {@link AMPartService} per application, made in
 * and stored into the application context. Registered as an OSGi DS component providing
 * IContextFunction with service.context.key=com.brametix.core.service.IAMPartService.
 */
public class AMPartServiceContextFunction extends ContextFunction {

	@Override
	public Object compute(IEclipseContext context, String contextKey) {
		MApplication application = context.get(MApplication.class);
		IEclipseContext appContext = application != null && application.getContext() != null ? application.getContext() : context;
		Object service = appContext.getLocal(IAMPartService.class);
		if (service == null) {
			service = ContextInjectionFactory.make(AMPartService.class, appContext);
			appContext.set(IAMPartService.class, (IAMPartService) service);
		}
		return service;
	}
}
