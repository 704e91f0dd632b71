/*
 * Orders class labels with numbers compared by value, and summarizes which of them a subject is
 * linked to.
 */
package online.renlenex.app.feature.subjects

import online.renlenex.app.domain.model.SchoolClass
import online.renlenex.app.domain.model.Subject

/**
 * Splits lowercased text into digit and non-digit runs and compares them pair by pair, so "class
 * 9" sorts before "class 10"; if every shared run matches, the label with fewer runs comes first.
 */
val naturalClassOrder = Comparator<String> { a, b ->
    val pa = Regex("\\d+|\\D+").findAll(a.lowercase()).map { it.value }.toList()
    val pb = Regex("\\d+|\\D+").findAll(b.lowercase()).map { it.value }.toList()
    var c = 0
    for (i in 0 until minOf(pa.size, pb.size)) {
        val x = pa[i]; val y = pb[i]
        // A digit run too long for a Long is compared as 0.
        val cmp = if (x[0].isDigit() && y[0].isDigit()) {
            (x.toLongOrNull() ?: 0L).compareTo(y.toLongOrNull() ?: 0L)
        } else x.compareTo(y)
        if (cmp != 0) { c = cmp; break }
    }
    if (c != 0) c else pa.size.compareTo(pb.size)
}

fun SchoolClass.label(): String = listOfNotNull(name, section?.takeIf { it.isNotBlank() }).joinToString("-")

/** A human span like "Class 5 – 8 · 4 classes". */
fun classSpan(subject: Subject, classes: List<SchoolClass>): String {
    val ordered = classes.sortedWith { a, b -> naturalClassOrder.compare(a.label(), b.label()) }
    val linked = ordered.withIndex().filter { it.value.id in subject.classIds }
    if (linked.isEmpty()) return "No classes yet"
    val n = linked.size
    val count = "$n ${if (n == 1) "class" else "classes"}"
    if (n == 1) return "${linked.first().value.label()} · $count"
    // Linked classes at adjacent indices of the full sorted list, such as 2, 3, 4, are shown as a
    // range; otherwise up to three labels are listed.
    val consecutive = linked.zipWithNext().all { (p, q) -> q.index == p.index + 1 }
    val span = if (consecutive) {
        "${linked.first().value.label()} – ${linked.last().value.label().removePrefix("Class ")}"
    } else {
        val head = linked.take(3).joinToString(", ") { it.value.label() }
        if (n > 3) "$head…" else head
    }
    return "$span · $count"
}
