/*
 * Equinox application entry point that registers itself as a static instance and hands startup and
 * shutdown to an E4Application. Its return value is the exit code in exitRet, which restart
 * switches to EXIT_RESTART.
 */
package com.brametix.app;

import org.eclipse.e4.ui.internal.workbench.swt.E4Application;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;

/**
 * This class controls all aspects of the application's execution
 */
public class BRAMETIXApplication implements IApplication
 {

  private static BRAMETIXApplication instance;

  public static BRAMETIXApplication getInstance()
  {

    return instance;
  }

  private Integer exitRet = IApplication.EXIT_OK;

  private E4Application e4app;

  public void restart()
  {

    // The code is set before stopping because start reads exitRet only after e4app.start returns.
    exitRet = IApplication.EXIT_RESTART;
    stop();
  }

  @Override
  public Object start(IApplicationContext context) throws Exception
  {

    instance = this;

    e4app = new E4Application();
    e4app.start(context);

    // Read after the workbench returns, so it reflects any restart requested while it ran.
    return exitRet;
  }

  @Override
  public void stop()
  {

    e4app.stop();
  }

}
