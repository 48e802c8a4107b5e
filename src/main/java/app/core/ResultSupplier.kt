package app.core

/**
 * Extending Function1 lets instances be called like a one-argument lambda.
 */
public interface ResultSupplier<in P, out R> : Function1<P, R> {
    public override operator fun invoke(p: P): R
}
