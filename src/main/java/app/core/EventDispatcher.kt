package app.core

/**
 * Represents a dispatcher service for app
 *
 */
public interface EventDispatcher<T>  {
    /**
     * This delivers the event and any extra arguments to the given target.
     */
    public fun dispatch(target:T,event: Any,vararg args:Any)
}
