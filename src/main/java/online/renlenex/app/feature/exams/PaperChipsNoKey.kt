/*
 * A key function that returns null for every paper.
 */
package online.renlenex.app.feature.exams

import online.renlenex.app.domain.model.ExamPaper

private object PaperChipsNoKey : (ExamPaper) -> Nothing? {
    override fun invoke(paper: ExamPaper): Nothing? = null
}
