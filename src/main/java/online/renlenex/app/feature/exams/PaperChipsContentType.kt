/*
 * Turns a lazy-list index into a content type by applying contentType to the paper at that index.
 */
package online.renlenex.app.feature.exams

import online.renlenex.app.domain.model.ExamPaper

private class PaperChipsContentType(
    private val contentType: (ExamPaper) -> Any?,
    private val items: List<ExamPaper>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
