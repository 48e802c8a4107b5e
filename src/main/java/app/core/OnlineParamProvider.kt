/*
 * Looks up an online parameter string by key, returning a nullable result.
 */
package app.core

interface OnlineParamProvider {
    fun getOnlineParam(key: String): String?
}
