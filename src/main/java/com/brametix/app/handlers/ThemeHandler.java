package com.brametix.app.handlers;

import com.brametix.model.preferences.AMPropService;
import com.brametix.model.preferences.PropType;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.css.swt.theme.IThemeEngine;

/**
 * Handler for switching themes.
 *
 */
public class ThemeHandler {

	private static final String DEFAULT_THEME = "com.brametix.app.theme.default";
	private static final String DARK_THEME = "com.brametix.app.theme.dark";

	@Execute
	public void switchTheme(IThemeEngine engine) {
		// Any theme other than default, including dark, switches to default. Only default switches
		// to dark. The choice is stored as the Theme setting, which the next start applies.
		if (!engine.getActiveTheme().getId().equals(DEFAULT_THEME)) {
			engine.setTheme(DEFAULT_THEME, true);
			AMPropService.getInstance().setPropAndSave(PropType.Theme, "Default");
		} else {
			engine.setTheme(DARK_THEME, true);
			AMPropService.getInstance().setPropAndSave(PropType.Theme, "Dark");
		}
	}
}
