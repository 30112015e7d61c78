/*
 * Holds the one Settings object that the whole app shares.
 */
package it.valdatra.taskkiller;

final class IgnoreListStore {
	static final Settings instance = new Settings();
}
