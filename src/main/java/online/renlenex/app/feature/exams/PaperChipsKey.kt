/*
 * Turns a lazy-list index into an item key by applying key to the paper at that index.
 */
package online.renlenex.app.feature.exams

import online.renlenex.app.domain.model.ExamPaper

private class PaperChipsKey(
    private val key: (ExamPaper) -> Any,
    private val items: List<ExamPaper>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
