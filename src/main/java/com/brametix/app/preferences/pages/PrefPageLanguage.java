/*
 * A preferences page that lets the user pick the application language and the languages used to
 * display entity names and categories. All three choices are read-only combos over every
 * LanguageType. createContents builds them and then calls performDefaults, which loads the stored
 * values into the combos and remembers them in fields. performOk and performApply both go through
 * saveValues, which writes only the choices that differ from the remembered ones. A changed
 * application language can trigger a restart after the dialog closes. changeLanguage separately
 * rewrites the "-nl" pair in brametix.ini.
 */
package com.brametix.app.preferences.pages;

import com.brametix.app.BRAMETIXApplication;
import com.brametix.app.preferences.PrefMessages;
import com.brametix.model.app.AppDirDescriptor;
import com.brametix.model.app.PlatformRegistry;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.preferences.PropType;
import com.brametix.model.type.LanguageType;
import com.brametix.ui.AMDialog;
import com.brametix.ui.GUIHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PrefPageLanguage extends PreferencePage {

	private static final Logger		logger	= LoggerFactory.getLogger(PrefPageLanguage.class);

	private ComboViewer				comboLanguage;
	private ComboViewer				comboEntNameLang;
	private ComboViewer				comboCategoryLang;

	/**
	 * Last application language known to PlatformRegistry. saveValues compares the selection with
	 * it by identity, which is enough for enum constants.
	 */
	private LanguageType			currentLanguageType;

	// 동영상 stores the two display languages too: this page writes them only when changed here.
	private LanguageType			shownEntNameLang;
	private LanguageType			shownCategoryLang;

	public PrefPageLanguage()
	{
		super();
	}


	@Override
	protected Control createContents(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		comp.setLayout(new GridLayout(2, false));

		Group gGeneral = new Group(comp, SWT.SHADOW_ETCHED_IN);
		gGeneral.setLayoutData(new GridData(SWT.LEFT, SWT.LEFT, true, false, 2, 1));
		gGeneral.setText("Application");
		gGeneral.setLayout(new GridLayout(2, false));

		Label lbl1 = new Label(gGeneral, SWT.LEFT);
		lbl1.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lbl1.setText(PrefMessages.PrefPageLanguage_1);
		comboLanguage = new ComboViewer(gGeneral, SWT.READ_ONLY);
		comboLanguage.getCombo().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		comboLanguage.setContentProvider(ArrayContentProvider.getInstance());
		comboLanguage.getCombo().setToolTipText("");
		// Items show the enum constant name, not its code.
		comboLanguage.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(final Object element) {
				final LanguageType type = (LanguageType) element;
				return type.name();
			}
		});
		comboLanguage.setInput(LanguageType.values());


		Group gDisplay = new Group(comp, SWT.SHADOW_ETCHED_IN);
		gDisplay.setLayoutData(new GridData(SWT.LEFT, SWT.LEFT, true, false, 2, 1));
		gDisplay.setText("Display");
		gDisplay.setLayout(new GridLayout(2, false));

		lbl1 = new Label(gDisplay, SWT.LEFT);
		lbl1.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lbl1.setText(PrefMessages.PrefPageLanguage_4);
		comboEntNameLang = new ComboViewer(gDisplay, SWT.READ_ONLY);
		comboEntNameLang.getCombo().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		comboEntNameLang.setContentProvider(ArrayContentProvider.getInstance());
		comboEntNameLang.getCombo().setToolTipText("");
		comboEntNameLang.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(final Object element) {
				final LanguageType type = (LanguageType) element;
				return type.name();
			}
		});
		comboEntNameLang.setInput(LanguageType.values());

		lbl1 = new Label(gDisplay, SWT.LEFT);
		lbl1.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lbl1.setText(PrefMessages.PrefPageLanguage_6);
		comboCategoryLang = new ComboViewer(gDisplay, SWT.READ_ONLY);
		comboCategoryLang.getCombo().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		comboCategoryLang.setContentProvider(ArrayContentProvider.getInstance());
		comboCategoryLang.getCombo().setToolTipText("");
		comboCategoryLang.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(final Object element) {
				final LanguageType type = (LanguageType) element;
				return type.name();
			}
		});
		comboCategoryLang.setInput(LanguageType.values());


		// This has to run after all three combos exist, because performDefaults sets their
		// selections and fills the remembered fields that saveValues compares against.
		performDefaults();

		return comp;
	}

	@Override
	protected void performDefaults()
	{
		// Reads the values currently stored, not built-in defaults. So the Defaults button undoes
		// unsaved combo edits, and it also resets the remembered values so that saveValues sees no
		// change.
		currentLanguageType = PlatformRegistry.getInstance().getLanguage();
		comboLanguage.setSelection(new StructuredSelection(currentLanguageType));

		// The property holds a language code string, which getPlatformLanguage turns back into a
		// LanguageType.
		LanguageType langEntName = PlatformRegistry.getInstance().getPlatformLanguage(AMPropService.getInstance().getString(PropType.Lang_EntName));
		comboEntNameLang.setSelection(new StructuredSelection(shownEntNameLang = langEntName));

		LanguageType langCategory = PlatformRegistry.getInstance().getPlatformLanguage(AMPropService.getInstance().getString(PropType.Lang_Category));
		comboCategoryLang.setSelection(new StructuredSelection(shownCategoryLang = langCategory));

		super.performDefaults();
	}

	@Override
	public boolean performOk()
	{
		this.saveValues();
		// The property store is not saved here. The restart path in saveValues does that save
		// itself.
		return super.performOk();
	}

	@Override
	protected void performApply() {
		this.saveValues();
		// Apply keeps the dialog open, so the display-language properties are persisted now rather
		// than later.
		AMPropService.getInstance().save();
		super.performApply();
	}

	private void saveValues()
	{
		// The combos are null when createContents has not run for this page, and then there is
		// nothing to save.
		if (comboLanguage == null)
			return;

		boolean needRestart = false;
		LanguageType langType = (LanguageType)comboLanguage.getStructuredSelection().getFirstElement();
		// currentLanguageType changes only after setPlatformLanguage succeeds. On IOException the
		// error is shown, no restart is offered, and the next save tries again.
		if (langType != currentLanguageType) {
			try {
				PlatformRegistry.getInstance().setPlatformLanguage(langType);
				currentLanguageType = langType;
				needRestart = true;
			} catch (IOException e) {
				e.printStackTrace();
				AMDialog.showException(e);
			}
		}

		// The two display languages are written to AMPropService when changed here. performApply
		// then persists them with save().
		LanguageType entNameLangType = (LanguageType)comboEntNameLang.getStructuredSelection().getFirstElement();
		// The remembered field is updated inline, so a second Apply with no new edit writes
		// nothing.
		if (entNameLangType != shownEntNameLang)
			AMPropService.getInstance().setProp(PropType.Lang_EntName, (shownEntNameLang = entNameLangType).getCode());

		LanguageType categoryLangType = (LanguageType)comboCategoryLang.getStructuredSelection().getFirstElement();
		if (categoryLangType != shownCategoryLang)
			AMPropService.getInstance().setProp(PropType.Lang_Category, (shownCategoryLang = categoryLangType).getCode());


		// The restart comes once the dialog has closed, so that every page has saved first.
		if (needRestart) {
			// If the user declines, the new language is already set in PlatformRegistry but the
			// running application is not restarted.
			if (AMDialog.isConfirmed(PrefMessages.Pref_m_restart)) {
				// asyncExec defers the work until the dispose event has finished, rather than
				// running it inside the dispose listener.
				getShell().addDisposeListener(e -> GUIHelper.asyncExec(() -> {
					// performOk leaves the store to the save at quit, which a restart skips.
					AMPropService.getInstance().save();
					BRAMETIXApplication.getInstance().restart();
				}));
			}
		}
	}

	/**
	 * Rewrites the "-nl" argument in brametix.ini, keeping the previous file as brametix.ini.bak.
	 */
	@Deprecated
	private void changeLanguage(String language) {
		// The first output lines are always "-nl" and the new language. Every other "-nl" pair in
		// the file is then dropped, and all other lines are copied in order.
		String fileNameOrg = "brametix.ini";
		String fileNameBak = fileNameOrg + ".bak";
		String rootPath = AppDirDescriptor.getInstance().getAppInstallDirPath();
		File fileOrg = new File(rootPath, fileNameOrg);
		File fileBak = new File(rootPath, fileNameBak);
		// FileUtils.moveFile throws when the destination already exists, so a stale backup has to
		// be removed before the move.
		if (fileBak.exists()) {
			fileBak.delete();
		}

		// With no ini file the method stops here, without creating one.
		if (fileOrg.exists() == false) {
			logger.error("brametix.ini not exists");
			return;
		}

		BufferedReader in = null;
		BufferedWriter out = null;

		try {
			// The original is moved to the backup and then read from there, so a failed rewrite
			// still leaves the previous content in brametix.ini.bak.
			FileUtils.moveFile(fileOrg, fileBak);
			in = new BufferedReader(new FileReader(fileBak));
			out = new BufferedWriter(new FileWriter(fileOrg));

			String line = in.readLine();

			// Only the first line is checked for an existing "-nl". A pair found further down is
			// removed by the loop below instead.
			if (line != null && line.equals("-nl"))
			{
				out.write(line);
				out.newLine();
				line = in.readLine();

				out.write(language);
				out.newLine();
				for (LanguageType lt : LanguageType.values()) {
					// The line after "-nl" is dropped only when it is a leading part of some
					// LanguageType code. For example, with "-nl" followed by "-vm", "-vm" matches
					// no code, stays in line, and is then copied by the loop.
					if (line != null && lt.getCode().startsWith(line)) {
						line = in.readLine();
						break;
					}
				}
			} else {
				out.write("-nl");
				out.newLine();

				out.write(language);
				out.newLine();
			}

			// On entry, line holds the first line not yet consumed, whichever branch above ran.
			while (line != null) {
				if (line.equals("-nl"))
				{
					line = in.readLine();
					for (LanguageType lt : LanguageType.values()) {
						if (line != null && lt.getCode().startsWith(line)) {
							line = in.readLine();
							break;
						}
					}
					// The line after the pair is handled by the loop itself.
					continue;
				} else {
					out.write(line);
					out.newLine();
				}

				line = in.readLine();
			}
			// An IOException before this point leaves brametix.ini partly written, with the
			// previous content in the backup.
			out.flush();
		} catch (IOException ieo) {
			// Only the message is logged, and the caller cannot tell that the rewrite failed.
			logger.error(ieo.getMessage());
		} finally {
			try {
				// Both streams are closed independently of whether the rewrite completed.
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (IOException e) {
			}
		}
	}
}
