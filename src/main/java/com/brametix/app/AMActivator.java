/*
 * OSGi activator that publishes the running activator and its bundle context in static fields on
 * start and clears both on stop, so getDefault and getContext return null outside that window. Its
 * instance methods build URIs for this bundle: the platform URI via URIHelper, and bundleclass
 * URIs that point at a class inside the plugin.
 */
package com.brametix.app;

import com.brametix.util.Utils;

import org.eclipse.core.runtime.Platform;
import org.eclipse.e4.ui.internal.workbench.URIHelper;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.FrameworkUtil;

public class AMActivator implements BundleActivator
 {

  public static final String PLUGIN_ID = "com.brametix.app";

  public static final String RESOURCE_SCHEMA = "bundleclass://";

  public static final String RESOURCE_SEPARATOR = "/";

  private static AMActivator plugin;

  private static BundleContext context;

  public static BundleContext getContext()
  {

    return context;
  }

  public static AMActivator getDefault()
  {

    return plugin;
  }

  @Override
  public void start(BundleContext bundleContext) throws Exception
  {

    plugin = this;

    context = bundleContext;
  }

  @Override
  public void stop(BundleContext bundleContext) throws Exception
  {

    context = null;

    plugin = null;

  }

  public String getPlatformURI()
  {

    return URIHelper.constructPlatformURI(FrameworkUtil.getBundle(AMActivator.class));

  }

  private static String getBundleName()
  {

    Bundle bundle = Platform.getBundle(AMActivator.PLUGIN_ID);

    // When the Bundle-Name header is empty, the symbolic name is used, so the result reads like
    // "name 1.0.0".
    String name = bundle.getHeaders().get(Constants.BUNDLE_NAME);

    if (Utils.isEmpty(name))
      name = bundle.getSymbolicName();

    String version = bundle.getVersion().toString();

    return name + " " + version;
  }

  public String getResourceURI(Class<?> cls)
  {

    return RESOURCE_SCHEMA + PLUGIN_ID + RESOURCE_SEPARATOR + cls.getCanonicalName();
  }

}
