/*
 * Final subclass of BaseAction that adds no members of its own.
 */
package app.coroutine;

public final class DefaultAction extends BaseAction {
}
