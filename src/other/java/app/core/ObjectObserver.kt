/*
 * A Collectable whose element type is Any; it declares nothing more.
 */
package app.core

public class ObjectObserver : Collectable<Any> {
}
