/*
 * A condition with no arguments, checked by calling test.
 */
package ua.braretia.klimenko.utils;

public interface PredicateZero {
	boolean test();
}
