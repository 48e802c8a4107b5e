/*
 * Turns the extra config JSON into an ordered list of value and Condition pairs for each key. Each
 * Condition compares the user's stored draw for that key against a running bound.
 */
package app.core

import org.json.JSONObject
import kotlin.random.Random

/** Holds when the draw it was given falls below its bound. */
class Condition(private val draw: Int, private val bound: Int) {
    fun isSatisfied(): Boolean = draw < bound
}

/**
 * Reads the extra config: each key names a list of {"value", "percent"} entries, tried in order.
 * An entry holds for the share of users its percent gives (after the entries before it); one
 * without percent always holds. Each key's draw (0..99) is kept in the condition map, so a user
 * stays with the value they got.
 */
internal object ConditionParser {
    fun parseConditions(json: JSONObject, conditionMap: JSONObject): Map<String, ArrayList<Pair<String, Condition>>>? {
        val result = HashMap<String, ArrayList<Pair<String, Condition>>>()
        for (key in json.keys()) {
            val entries = json.optJSONArray(key) ?: continue
            // A draw already in conditionMap is reused, so the same user lands in the same bucket
            // on every parse; only new keys get a fresh draw.
            if (!conditionMap.has(key)) conditionMap.put(key, Random.nextInt(100))
            val draw = conditionMap.optInt(key)
            val values = ArrayList<Pair<String, Condition>>()
            var bound = 0
            for (i in 0 until entries.length()) {
                // Entries that are not objects are skipped and do not move the bound.
                val entry = entries.optJSONObject(i) ?: continue
                // Percents add up: entries with 20, 30 and no percent give bounds 20, 50 and 100,
                // so a draw of 35 fails the first and passes the second. A bound of 100 passes
                // every draw from 0 to 99.
                bound = if (entry.has("percent")) bound + entry.optInt("percent") else 100
                values.add(entry.optString("value") to Condition(draw, bound))
            }
            result[key] = values
        }
        return result
    }
}
