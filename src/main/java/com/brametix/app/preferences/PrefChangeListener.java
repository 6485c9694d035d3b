package com.brametix.app.preferences;

/**
 * 선호설정 리스너
 *
 *
 */
public interface PrefChangeListener {

  /**
   * change preference
   */
  void changePreference();
}
