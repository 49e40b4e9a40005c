/*
 * Declares an empty public final class with no fields or methods.
 */
package in.peltatia.oort;

public final class ReservedPlaceholder {
}
