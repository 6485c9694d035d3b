/*
 * Checks that ThemeUtil.isDarkTheme and the tree header background from AMColor follow the saved
 * Theme property: "Dark" gives a colour and "Default" gives null.
 */
package com.brametix.ui.theme;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.brametix.model.preferences.AMPropService;
import com.brametix.model.preferences.PropType;
import com.brametix.ui.AMColor;

class ThemeUtilTest {

	@Test
	void followsSavedTheme() {
		AMPropService props = AMPropService.getInstance();
		String saved = props.getString(PropType.Theme);
		try {
			props.setProp(PropType.Theme, "Dark");
			assertTrue(ThemeUtil.isDarkTheme());
			assertNotNull(AMColor.getTreeHeaderBackColor());
			props.setProp(PropType.Theme, "Default");
			assertFalse(ThemeUtil.isDarkTheme());
			assertNull(AMColor.getTreeHeaderBackColor());
		} finally {
			// AMPropService is a shared singleton, so the original theme is put back even when an
			// assertion fails.
			props.setProp(PropType.Theme, saved);
		}
	}
}
