package online.renlenex.app.feature.parent

import kotlin.comparisons.compareValues

/** Orders map entries by their String key, descending. */
class ParentHomeworkComparator<T> : Comparator<T> {
    /**
     * Passing b before a gives descending order; non-entry or non-String keys throw.
     */
    override fun compare(a: T, b: T): Int =
        compareValues((b as Map.Entry<*, *>).key as String, (a as Map.Entry<*, *>).key as String)
}
