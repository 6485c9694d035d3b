/*
 * An empty class in the policy package; it declares no fields or methods.
 */
package com.brametix.app.e4.perspective.policy;

public class PerspectivePolicyFactory {
}
