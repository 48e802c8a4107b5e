package app.core

/**
 * Extending Function lets instances be called like a no-argument lambda.
 */
public interface ResultSupplier<R: Any?> : Function<R> {
    public operator fun invoke(): R
}
