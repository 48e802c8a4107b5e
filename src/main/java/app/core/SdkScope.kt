package app.core

import kotlin.coroutines.CoroutineContext

public interface SdkScope {
    /**
     * SDK coroutines launched through this scope run in this context.
     */
    public val coroutineContext: CoroutineContext
}
