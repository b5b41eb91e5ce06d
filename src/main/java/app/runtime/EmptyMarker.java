/*
 * Final, empty subclass of BaseMarker that declares no members of its own.
 */
package app.runtime;

public final class EmptyMarker extends BaseMarker {}
