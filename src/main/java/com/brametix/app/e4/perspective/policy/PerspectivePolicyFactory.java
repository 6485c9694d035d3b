package com.brametix.app.e4.perspective.policy;

/**
 * Declares no fields or methods.
 */
public class PerspectivePolicyFactory {
}
