/*
 * Wraps a java.util.regex Matcher positioned on one found match; range and groups read the
 * matcher's state, and next searches again with a fresh matcher on the same pattern and input.
 */
package app.core

import java.util.regex.MatchResult
import java.util.regex.Matcher

/**
 * Represents the results from a single regular expression matching operation.
 */
internal class RegexMatchResult(
    internal val matcher: Matcher,
    private val input: CharSequence
) : MatchResultBase {

    override val range: MatchRange
        get() = RegexUtils.matchRangeOf(matchResult)

    private val matchResult: MatchResult
        get() = matcher

    private val groups: ItemCollection = MatchGroupCollection(this)

    override operator fun next(): MatchResultBase? {
        // An empty match advances by one character so the search makes progress
        val nextIndex = matchResult.end() + (if (matchResult.end() == matchResult.start()) 1 else 0)
        // An index equal to the input length is still searched; beyond it nothing is, e.g. input
        // "ab" with an empty match at 2 gives 3, so null.
        if (nextIndex > input.length) return null
        return RegexUtils.find(matcher.pattern().matcher(input), nextIndex, input)
    }

    private class MatchGroupCollection(
        private val owner: RegexMatchResult
    ) : AbstractItemCollection(), ItemCollection {

        /**
         * Group 0, the whole match, is counted in addition to the capturing groups.
         */
        override val size: Int get() = owner.matchResult.groupCount() + 1

        override fun iterator(): Iterator<Item?> = indices.asSequence()
            .map { index -> get(index) }
            .iterator()

        override fun get(index: Int): Item? {
            val range = RegexUtils.groupRange(owner.matchResult, index)
            // A negative start marks a group that took no part in the match, which is returned as
            // null.
            return if (range.start >= 0) {
                Item(owner.matchResult.group(index), range)
            } else {
                null
            }
        }

        override fun isEmpty(): Boolean = false
    }
}
