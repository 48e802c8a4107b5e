/*
 * A process-wide holder for the group list and the name-language flags; all of them are plain
 * mutable statics with no locking.
 */
package app.core

import com.teldarix.learn_to_draw.bean.Group

/**
 * The group list parsed from R.raw.resourse at launch, and the language its names are shown in.
 */
object GroupRepository {
    /**
     * Null until something assigns it; getGroups returns it as it is.
     */
    @JvmField var groups: List<Group>? = null
    /** English names unless the locale is Chinese. */
    @JvmField var useEnglishName = true
    /** Traditional Chinese names for HK and TW, else simplified. */
    @JvmField var useTraditionalChinese = false

    @JvmStatic
    fun getGroups(): List<Group>? = groups
}
