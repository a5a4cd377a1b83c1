/*
 * An abstract base type with no fields or methods, usable only through subclasses.
 */
package app.core;

public abstract class BaseTaskHandler {

}
