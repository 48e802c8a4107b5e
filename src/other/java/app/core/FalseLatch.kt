/*
 * A BooleanLatch over LatchValue that is constructed with false.
 */
package app.core

public class FalseLatch : BooleanLatch<LatchValue>(false)
