/*
 * An empty public class in the manager package that declares no members.
 */
package com.brametix.app.parts.manager;

public class PartRuler {
}
