/*
 * Builds a preference page of read-only combo viewers and one digits-only text field for the
 * theme, browsing and thumbnail settings, and moves their values to and from the AMPropService
 * property store. createContents lays out three groups and fills each viewer from a PrefHelper
 * set. It then calls performDefaults, which selects the stored value in every widget. OK and Apply
 * both go through saveValues, which reads every selection, writes it under its PropType key and
 * saves the store once. Page_Size and Actor_Size are written only when they differ from the value
 * last shown or written, and a changed theme also offers a restart that runs once the dialog's
 * shell is disposed.
 */
package com.brametix.app.preferences.pages;

import com.brametix.app.BRAMETIXApplication;
import com.brametix.app.preferences.AbstractPreferencePage;
import com.brametix.app.preferences.PrefMessages;
import com.brametix.core.helper.PrefHelper;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.preferences.PropType;
import com.brametix.model.type.DisplayInfoType;
import com.brametix.model.type.ImageViewType;
import com.brametix.ui.AMDialog;
import com.brametix.ui.GUIHelper;
import com.brametix.util.Utils;

import java.util.Objects;

import javax.inject.Inject;

import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * performDefaults uses every widget field, so it can run only after createContents has built them;
 * saveValues checks for this case itself and returns early.
 */
public final class PrefPageUI extends AbstractPreferencePage {
  @Inject
  IEventBroker eventBroker;

  private Text pageText;

  /**
   * Each viewer lists the elements of one PrefHelper set and maps to one PropType key; selection
   * works on the elements themselves, so a stored value shows as selected only when it equals an
   * element of that set.
   */
  private ComboViewer comboMediaType;
  private ComboViewer comboViewMode;
  private ComboViewer comboMoviePreview;
  private ComboViewer comboMovieThumbSize;
  private ComboViewer comboAdultThumbSize;
  private ComboViewer comboActorThumbSize;
  private ComboViewer comboDispInfo;
  private ComboViewer comboThumbTitle;
  private ComboViewer comboTheme;
  private ComboViewer comboMovieGroup;
  private ComboViewer comboTVGroup;

  // 동영상 stores Page_Size and Actor_Size too: this page writes them only when changed here.
  private String shownPageSize;
  /**
   * Both fields are set when performDefaults loads the store and again whenever saveValues writes
   * the key, so pressing Apply and then OK with no further edits writes neither key the second
   * time.
   */
  private String shownActorSize;

  @Override
  protected Control createContents(Composite parent) {
    Composite composite = new Composite(parent, SWT.NONE);
    // Two columns, so each group below spans the full width, and inside the general and thumbnail
    // groups a right-aligned label sits to the left of its control.
    composite.setLayout(new GridLayout(2, false));
    {
      Group themeGroup = new Group(composite, SWT.SHADOW_ETCHED_IN);
      GridLayoutFactory.fillDefaults().numColumns(1).applyTo(themeGroup);
      themeGroup.setLayoutData(new GridData(SWT.LEFT, SWT.LEFT, true, false, 2, 1));
      themeGroup.setText("Theme");

      comboTheme = new ComboViewer(themeGroup, SWT.READ_ONLY);
      GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).grab(true, true).applyTo(comboTheme.getCombo());
      comboTheme.setContentProvider(ArrayContentProvider.getInstance());
      comboTheme.setLabelProvider(new LabelProvider() {
        @Override
        public String getText(final Object element) {
          return (String) element;
        }
      });
      // The choices are fixed here rather than taken from PrefHelper; a stored Theme other than
      // these two leaves the combo with no selection, and saveValues then reads a null theme and
      // keeps the stored one.
      comboTheme.setInput(new String[] { "Default", "Dark" });
    }
    {
      Group gGeneral = new Group(composite, SWT.SHADOW_ETCHED_IN);
      gGeneral.setLayoutData(new GridData(SWT.LEFT, SWT.LEFT, true, false, 2, 1));
      gGeneral.setText(PrefMessages.PrefPageUI_7);
      gGeneral.setLayout(new GridLayout(2, false));
      Label lbl1 = new Label(gGeneral, SWT.LEFT);
      lbl1.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
      lbl1.setText(PrefMessages.PrefPageUI_6);
      comboMediaType = new ComboViewer(gGeneral, SWT.READ_ONLY);
      comboMediaType.getCombo().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
      comboMediaType.setContentProvider(ArrayContentProvider.getInstance());
      comboMediaType.getCombo().setToolTipText(PrefMessages.PrefPageUI_6);
      comboMediaType.setLabelProvider(new LabelProvider() {
        @Override
        public String getText(final Object element) {
          return (String) element;
        }
      });
      // Welcome_MediaType is stored as the chosen string itself, so the set's strings are also the
      // stored values.
      comboMediaType.setInput(PrefHelper.getMediaTypeSet());

      Label lbl3 = new Label(gGeneral, SWT.LEFT);
      lbl3.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
      lbl3.setText(PrefMessages.PrefPageUI_8);
      comboViewMode = new ComboViewer(gGeneral, SWT.READ_ONLY);
      comboViewMode.getCombo().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
      comboViewMode.setContentProvider(ArrayContentProvider.getInstance());
      comboViewMode.getCombo().setToolTipText("Default image view");
      comboViewMode.setLabelProvider(new LabelProvider() {
        @Override
        public String getText(final Object element) {
          // The label uses toString, but saveValues stores the constant's name(), and
          // performDefaults reads the value back through getImageViewType, so the shown text and
          // the stored text may differ.
          final ImageViewType cs = (ImageViewType) element;
          return cs.toString();
        }
      });
      comboViewMode.setInput(PrefHelper.getImageViewSet());

      Label lbl7 = new Label(gGeneral, SWT.LEFT);
      lbl7.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
      lbl7.setText(PrefMessages.PrefPageUI_3);
      pageText = new Text(gGeneral, SWT.BORDER);
      // Fixed size hint of 100 by 21 pixels, and the field does not grab extra space in its
      // column.
      GridDataFactory.fillDefaults().hint(100, 21).grab(false, false).applyTo(pageText);
      pageText.addVerifyListener(new VerifyListener() {
        @Override
        public void verifyText(final VerifyEvent event) {
          // An empty event.text is a deletion and is always allowed. Otherwise the edit is
          // accepted only if the inserted text is all digits.
          event.doit = event.text.chars().allMatch(Character::isDigit);
        }
      });

      // lbl3 is reused for each following label; no label is read back, so only the widget each
      // call creates matters.
      lbl3 = new Label(gGeneral, SWT.LEFT);
      lbl3.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
      lbl3.setText(PrefMessages.PrefPageUI_4);
      comboMoviePreview = new ComboViewer(gGeneral, SWT.READ_ONLY);
      comboMoviePreview.getCombo().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
      comboMoviePreview.setContentProvider(ArrayContentProvider.getInstance());
      comboMoviePreview.getCombo().setToolTipText("동영상 미리 보기 사용 여부");
      comboMoviePreview.setLabelProvider(new LabelProvider() {
        @Override
        public String getText(final Object element) {
          final String cs = (String) element;
          return cs.toString();
        }
      });
      // Movie_Preview, Grouping_Movie and Grouping_TV all draw on the same PrefHelper set and
      // store the selected string as is.
      comboMoviePreview.setInput(PrefHelper.getYesNoSet());

      lbl3 = new Label(gGeneral, SWT.LEFT);
      lbl3.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
      lbl3.setText(PrefMessages.PrefPageUI_5);
      comboMovieGroup = new ComboViewer(gGeneral, SWT.READ_ONLY);
      comboMovieGroup.getCombo().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
      comboMovieGroup.setContentProvider(ArrayContentProvider.getInstance());
      comboMovieGroup.setLabelProvider(new LabelProvider() {
        @Override
        public String getText(final Object element) {
          final String cs = (String) element;
          return cs.toString();
        }
      });
      comboMovieGroup.setInput(PrefHelper.getYesNoSet());

      lbl3 = new Label(gGeneral, SWT.LEFT);
      lbl3.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
      lbl3.setText(PrefMessages.PrefPageUI_9);
      comboTVGroup = new ComboViewer(gGeneral, SWT.READ_ONLY);
      comboTVGroup.getCombo().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
      comboTVGroup.setContentProvider(ArrayContentProvider.getInstance());
      comboTVGroup.setLabelProvider(new LabelProvider() {
        @Override
        public String getText(final Object element) {
          final String cs = (String) element;
          return cs.toString();
        }
      });
      comboTVGroup.setInput(PrefHelper.getYesNoSet());
    }

    {
      Group gThumb = new Group(composite, SWT.SHADOW_ETCHED_IN);
      gThumb.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 2, 1));
      gThumb.setText(PrefMessages.PrefPageUI_10);
      gThumb.setLayout(new GridLayout(2, false));
      Label lbl24 = new Label(gThumb, SWT.LEFT);
      lbl24.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
      lbl24.setText(PrefMessages.PrefPageUI_11);
      comboMovieThumbSize = new ComboViewer(gThumb, SWT.READ_ONLY);
      comboMovieThumbSize.getCombo().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
      comboMovieThumbSize.setContentProvider(ArrayContentProvider.getInstance());
      comboMovieThumbSize.getCombo().setToolTipText("Movie Thumb size");
      comboMovieThumbSize.setLabelProvider(new LabelProvider() {
        @Override
        public String getText(final Object element) {
          return (String) element;
        }
      });
      // The movie and adult sizes share one set, while the actor size below uses a set of its own.
      comboMovieThumbSize.setInput(PrefHelper.getThumbSizeSet());

      lbl24 = new Label(gThumb, SWT.LEFT);
      lbl24.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
      lbl24.setText(PrefMessages.PrefPageUI_12);
      comboAdultThumbSize = new ComboViewer(gThumb, SWT.READ_ONLY);
      comboAdultThumbSize.getCombo().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
      comboAdultThumbSize.setContentProvider(ArrayContentProvider.getInstance());
      comboAdultThumbSize.getCombo().setToolTipText("Adult Thumb size");
      comboAdultThumbSize.setLabelProvider(new LabelProvider() {
        @Override
        public String getText(final Object element) {
          return (String) element;
        }
      });
      comboAdultThumbSize.setInput(PrefHelper.getThumbSizeSet());

      lbl24 = new Label(gThumb, SWT.LEFT);
      lbl24.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
      lbl24.setText(PrefMessages.PrefPageUI_13);
      comboActorThumbSize = new ComboViewer(gThumb, SWT.READ_ONLY);
      comboActorThumbSize.getCombo().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
      comboActorThumbSize.setContentProvider(ArrayContentProvider.getInstance());
      comboActorThumbSize.getCombo().setToolTipText("Actor Thumb size");
      comboActorThumbSize.setLabelProvider(new LabelProvider() {
        @Override
        public String getText(final Object element) {
          return (String) element;
        }
      });
      // The stored actor size is tracked through shownActorSize, so saveValues writes it only when
      // the selection changes.
      comboActorThumbSize.setInput(PrefHelper.getActorThumbSizeSet());

      lbl24 = new Label(gThumb, SWT.LEFT);
      lbl24.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
      lbl24.setText(PrefMessages.PrefPageUI_14);
      comboDispInfo = new ComboViewer(gThumb, SWT.READ_ONLY);
      comboDispInfo.getCombo().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
      comboDispInfo.setContentProvider(ArrayContentProvider.getInstance());
      comboDispInfo.getCombo().setToolTipText("이미지에 보여질 정보");
      comboDispInfo.setLabelProvider(new LabelProvider() {
        @Override
        public String getText(final Object element) {
          // Shown via toString, but stored as name() and read back with DisplayInfoType.valueOf,
          // so the round trip relies on the stored text being a constant name.
          final DisplayInfoType cs = (DisplayInfoType) element;
          return cs.toString();
        }
      });
      comboDispInfo.setInput(PrefHelper.getDisplayInfoTypeSet());

      Label lbl2 = new Label(gThumb, SWT.LEFT);
      lbl2.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
      lbl2.setText(PrefMessages.PrefPageUI_15);
      comboThumbTitle = new ComboViewer(gThumb, SWT.READ_ONLY);
      comboThumbTitle.getCombo().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
      comboThumbTitle.setContentProvider(ArrayContentProvider.getInstance());
      comboThumbTitle.getCombo().setToolTipText("Display title");
      comboThumbTitle.setLabelProvider(new LabelProvider() {
        @Override
        public String getText(final Object element) {
          return (String) element;
        }
      });
      comboThumbTitle.setInput(PrefHelper.getThumbTitleSet());
    }

    // Runs last because it sets the text or selection of every widget built above; calling it
    // earlier would reach a field that is still null.
    performDefaults();
    return composite;
  }

  @Override
  public boolean performOk() {
    // Values are stored before the superclass call; performApply keeps the same order, so Apply
    // followed by OK runs saveValues twice.
    saveValues();
    return super.performOk();
  }

  @Override
  protected void performApply() {
    saveValues();
    super.performApply();
  }

  @Override
  protected void performDefaults() {
    // Every widget is filled from the store's current values; the chained assignments here and for
    // Actor_Size record what was shown, so that saveValues can tell whether those two changed.
    pageText.setText(shownPageSize = AMPropService.getInstance().getString(PropType.Page_Size));
    comboTheme.setSelection(new StructuredSelection(AMPropService.getInstance().getString(PropType.Theme)));
    comboMediaType.setSelection(new StructuredSelection(AMPropService.getInstance().getString(PropType.Welcome_MediaType)));
    comboViewMode.setSelection(new StructuredSelection(AMPropService.getInstance().getImageViewType()));
    comboMoviePreview.setSelection(new StructuredSelection(AMPropService.getInstance().getString(PropType.Movie_Preview)));
    comboMovieThumbSize.setSelection(new StructuredSelection(AMPropService.getInstance().getString(PropType.Movie_Thumb_Size)));
    comboAdultThumbSize.setSelection(new StructuredSelection(AMPropService.getInstance().getString(PropType.Adult_Thumb_Size)));
    comboActorThumbSize.setSelection(new StructuredSelection(shownActorSize = AMPropService.getInstance().getString(PropType.Actor_Size)));
    // Enum valueOf throws IllegalArgumentException if the stored text is not a constant name of
    // DisplayInfoType, and NullPointerException if it is null.
    comboDispInfo.setSelection(new StructuredSelection(DisplayInfoType.valueOf(AMPropService.getInstance().getString(PropType.Display_Info))));
    comboThumbTitle.setSelection(new StructuredSelection(AMPropService.getInstance().getString(PropType.Thumb_Title)));
    comboMovieGroup.setSelection(new StructuredSelection(AMPropService.getInstance().getString(PropType.Grouping_Movie)));
    comboTVGroup.setSelection(new StructuredSelection(AMPropService.getInstance().getString(PropType.Grouping_TV)));
  }

  private void saveValues() {
    // comboTheme is null when createContents has not run for this page; returning then writes and
    // saves nothing.
    if (comboTheme == null) {
      return;
    }

    boolean restartStatus = false;
    final String oldTheme = AMPropService.getInstance().getString(PropType.Theme);
    final String theme = (String) comboTheme.getStructuredSelection().getFirstElement();
    // The theme is written only when the stored and selected values are both present and differ.
    // Example: stored "Default" with "Dark" selected sets Theme to "Dark" and marks a restart;
    // with nothing stored, the selection is not written at all.
    if (oldTheme != null && theme != null && !oldTheme.equals(theme)) {
      restartStatus = true;
      AMPropService.getInstance().setProp(PropType.Theme, theme);
    }

    final String mediaType = (String) comboMediaType.getStructuredSelection().getFirstElement();
    // imageView and dispInfo are dereferenced with name() further down, so unlike the string
    // values these two combos need a selection when saving.
    final ImageViewType imageView = (ImageViewType) comboViewMode.getStructuredSelection().getFirstElement();
    final String moviePreview = (String) comboMoviePreview.getStructuredSelection().getFirstElement();
    final String movieThumbSize = (String) comboMovieThumbSize.getStructuredSelection().getFirstElement();
    final String adultThumbSize = (String) comboAdultThumbSize.getStructuredSelection().getFirstElement();
    final String actorThumbSize = (String) comboActorThumbSize.getStructuredSelection().getFirstElement();
    final String thumbTitle = (String) comboThumbTitle.getStructuredSelection().getFirstElement();
    final DisplayInfoType dispInfo = (DisplayInfoType) comboDispInfo.getStructuredSelection().getFirstElement();
    final String movieGroup = (String) comboMovieGroup.getStructuredSelection().getFirstElement();
    final String tvGroup = (String) comboTVGroup.getStructuredSelection().getFirstElement();
    final String pageSize = pageText.getText();

    // An empty field leaves the stored Page_Size as it was. Example: shown "50" and field "80"
    // writes "80" and makes it the new shown value; a field of "50" or "" writes nothing.
    if (Utils.isNotEmpty(pageSize) && !pageSize.equals(shownPageSize)) {
      AMPropService.getInstance().setProp(PropType.Page_Size, shownPageSize = pageSize);
    }

    // These keys are written on every save, whether changed or not, and reach storage only through
    // the save call below.
    AMPropService.getInstance().setProp(PropType.Welcome_MediaType, mediaType);
    AMPropService.getInstance().setProp(PropType.ImageView_Type, imageView.name());
    AMPropService.getInstance().setProp(PropType.Movie_Preview, moviePreview);
    AMPropService.getInstance().setProp(PropType.Movie_Thumb_Size, movieThumbSize);
    AMPropService.getInstance().setProp(PropType.Adult_Thumb_Size, adultThumbSize);
    // Objects.equals also treats two nulls as equal. Example: loaded "120" with "120" still
    // selected writes nothing; picking another size writes it and updates shownActorSize.
    if (!Objects.equals(shownActorSize, actorThumbSize)) {
      AMPropService.getInstance().setProp(PropType.Actor_Size, shownActorSize = actorThumbSize);
    }
    AMPropService.getInstance().setProp(PropType.Thumb_Title, thumbTitle);
    AMPropService.getInstance().setProp(PropType.Display_Info, dispInfo.name());
    AMPropService.getInstance().setProp(PropType.Grouping_Movie, movieGroup);
    AMPropService.getInstance().setProp(PropType.Grouping_TV, tvGroup);

    // One save covers every key above, the theme written earlier included, so the store is
    // persisted before any restart is offered.
    AMPropService.getInstance().save();

    // The restart is offered only for a theme change; all other settings are saved without asking.
    // It comes once the dialog has closed, so that every page has saved first.
    if (restartStatus && AMDialog.isConfirmed(PrefMessages.Pref_m_restart)) {
      // Theme has already been written at this point, so a later OK with the same selection finds
      // oldTheme equal and registers no second listener.
      getShell().addDisposeListener(e -> GUIHelper.asyncExec(() -> {
        // Other pages leave the store to the save at quit, which a restart skips.
        AMPropService.getInstance().save();
        BRAMETIXApplication.getInstance().restart();
      }));
    }
  }
}
