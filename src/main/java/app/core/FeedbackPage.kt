/*
 * FeedbackSdk calls refresh on the session's current page once fetched reasons arrive.
 */
package app.core

import android.view.View

/** One page of the feedback flow: the view inflated from its layout, refreshed when data arrives. */
interface FeedbackPage<T : View> {
    fun getLayoutId(): Int

    fun refresh()

    fun getPage(): T
}
