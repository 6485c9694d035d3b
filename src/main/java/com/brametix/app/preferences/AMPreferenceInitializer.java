package com.brametix.app.preferences;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;

/**
 * Class used to initialize default preference values.
 */
public class AMPreferenceInitializer extends AbstractPreferenceInitializer {

	/**
	 * Nothing is set as a default here; the pages in this package load their shown values from
	 * AMPropService instead.
	 */
	public AMPreferenceInitializer() {
		super();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer#initializeDefaultPreferences()
	 */
	@Override
	public void initializeDefaultPreferences() {
	}

}
