/*
 * Empty generic marker interface; R appears only in type declarations.
 */
package app.runtime;

public interface TypedTag<R> {
}
