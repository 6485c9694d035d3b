package com.brametix.app.parts.manager;

/**
 * Empty class with no fields or methods.
 */
public class PartRuler {
}
