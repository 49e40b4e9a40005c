/*
 * Declares an empty public final class with no members.
 */
package in.peltatia.b;

public final class Defaults {
}
