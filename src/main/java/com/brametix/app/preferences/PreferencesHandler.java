package com.brametix.app.preferences;

import com.brametix.app.preferences.pages.PrefPageAuth;
import com.brametix.app.preferences.pages.PrefPageEtc;
import com.brametix.app.preferences.pages.PrefPageExternalPage;
import com.brametix.app.preferences.pages.PrefPageLanguage;
import com.brametix.app.preferences.pages.PrefPageUI;
import com.brametix.app.preferences.pages.module.PrefPageImage;
import com.brametix.app.preferences.pages.module.PrefPageMusic;
import com.brametix.app.preferences.pages.module.PrefPageVideo;

import javax.inject.Named;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.widgets.Shell;

/**
 * Opens the preference pages in a JFace PreferenceDialog. Each page is made through injection with an
 * in-memory store of its own (the module pages use the same keys); the pages keep their values in
 * AMPropService and ConfigManager.
 */
public class PreferencesHandler {

  @Execute
  public void execute(IEclipseContext context, @Named(IServiceConstants.ACTIVE_SHELL) Shell shell)
  {

    PreferenceManager manager = new PreferenceManager();
    add(manager, "ui", "화면", PrefPageUI.class, context);
    add(manager, "language", "언어", PrefPageLanguage.class, context);
    add(manager, "external", "외부 플레이어", PrefPageExternalPage.class, context);
    add(manager, "auth", "인증", PrefPageAuth.class, context);
    add(manager, "etc", "기타", PrefPageEtc.class, context);
    add(manager, "video", "동영상", PrefPageVideo.class, context);
    add(manager, "image", "이미지", PrefPageImage.class, context);
    add(manager, "music", "음악", PrefPageMusic.class, context);

    PreferenceDialog dialog = new PreferenceDialog(shell, manager);
    dialog.open();
  }

  private void add(PreferenceManager manager, String id, String title,
      Class<? extends PreferencePage> pageClass, IEclipseContext context)
  {

    // Made when first shown, so OK runs only the pages the user opened.
    manager.addToRoot(new PreferenceNode(id, title, null, null) {
      @Override
      public void createPage()
      {
        PreferencePage page = ContextInjectionFactory.make(pageClass, context);
        page.setTitle(title);
        // A working copy only: it has no file, so the dialog must not save it.
        page.setPreferenceStore(new PreferenceStore() {
          @Override
          public boolean needsSaving()
          {
            return false;
          }
        });
        setPage(page);
      }
    });
  }
}
