/*
 * Drives the exam features through their view models, each fetched from Koin after sign-in. It
 * checks both the screens' state and what the ExamRepository then reads back from the server.
 * Every test builds a School, which registers a school, starts and signs in the app, and writes
 * classes, pupils and this year's enrollments straight into the StandIn store. School's helpers
 * call the repository directly to create subjects, exams and papers and to save, submit and
 * publish marks, so a test reaches the state it needs before opening the screen under test. await
 * bounds every wait at ten seconds, value unwraps a success, and printing tests read the app's
 * output file through printed.
 */
package online.renlenex.app.feature.exams

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNotNull
import kotlin.test.assertTrue
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import online.renlenex.app.core.session.DataChanges
import online.renlenex.app.core.util.currentAcademicYear
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.AssessmentScheme
import online.renlenex.app.domain.model.ClassSubject
import online.renlenex.app.domain.model.ExamPaper
import online.renlenex.app.domain.model.GradeBand
import online.renlenex.app.domain.model.MarkEntry
import online.renlenex.app.domain.model.SchemeComponent
import online.renlenex.app.domain.model.SubjectClass
import online.renlenex.app.domain.repository.ExamRepository
import online.renlenex.app.domain.repository.ExamSettingsPatch
import online.renlenex.app.feature.classes.add.AddClassIntent
import online.renlenex.app.feature.classes.add.AddClassViewModel
import online.renlenex.app.feature.subjects.SubjectEditEffect
import online.renlenex.app.feature.subjects.SubjectEditIntent
import online.renlenex.app.feature.subjects.SubjectEditViewModel
import online.renlenex.app.feature.subjects.SubjectsEffect
import online.renlenex.app.feature.subjects.SubjectsIntent
import online.renlenex.app.feature.subjects.SubjectsViewModel
import online.renlenex.app.testing.StandIn
import online.renlenex.app.testing.signIn
import online.renlenex.app.testing.startApp
import org.junit.jupiter.api.extension.RegisterExtension
import org.koin.core.Koin
import org.koin.core.parameter.parametersOf
import stubs.server.Enrollment
import stubs.server.Person
import stubs.server.SchoolClass
import stubs.server.Student

/** The exam jobs, each through its view model as Koin builds it, against the server stand-in. */
class ExamsJobsTest {
    /**
     * A static field, so JUnit 5 registers one StandIn for the whole class; each test then
     * registers its school under its own email.
     */
    companion object {
        @JvmField @RegisterExtension
        val standIn = StandIn()
    }

    /**
     * Returns the first value matching predicate and fails the test after ten seconds. With the
     * default predicate it returns the first value the flow gives.
     */
    private suspend fun <T> Flow<T>.await(predicate: (T) -> Boolean = { true }): T = withTimeout(10.seconds) { first(predicate) }

    /**
     * Casts to Success and returns its data. Any other result throws ClassCastException right
     * there, so a failed repository call stops the test at the call that failed.
     */
    private fun <T> AppResult<T>.value(): T = (this as AppResult.Success).data

    /** Clears earlier prints named [prefix] from the temp folder, runs [print], then reads and removes the one file it writes. */
    private suspend fun printed(prefix: String, print: suspend () -> Unit): String {
        val tmp = java.io.File(System.getProperty("java.io.tmpdir"))
        // listFiles returns null when the folder cannot be listed, hence orEmpty.
        fun files() = tmp.listFiles { f -> f.name.startsWith(prefix) }.orEmpty()
        // Left-over files with the same prefix would otherwise satisfy the poll at once, or make
        // single() fail.
        files().forEach { it.delete() }
        print()
        // Polls every 50 ms until a matching file exists. single() fails if more than one
        // appeared, and the file is deleted after it is read so the next print starts clean.
        return withTimeout(10.seconds) { while (files().isEmpty()) kotlinx.coroutines.delay(50); files().single().run { readText().also { delete() } } }
    }

    /** A signed-in school with [classes] (name to pupils' first names), each pupil enrolled this year. */
    private inner class School(email: String, classes: List<Pair<String, List<String>>>) {
        val school = standIn.registerSchool(email)
        /**
         * Signed in during construction, before the init block below writes to the store.
         */
        val koin: Koin = startApp().apply { signIn(school.email) }
        val exams: ExamRepository = koin.get()
        /**
         * Declared above init so they already exist when init fills them, since property
         * initializers and init blocks run in source order.
         */
        val classIds = mutableListOf<Long>()
        val pupils = mutableMapOf<String, Long>()

        init {
            val store = standIn.store
            val year = currentAcademicYear()
            classes.forEach { (name, names) ->
                val klass = store.classes.insert { SchoolClass(it, school.organizationId, school.campusId, name, "A", year, null, null) }
                classIds += klass.id
                names.forEachIndexed { i, first ->
                    val pupil = store.students.insert {
                        // The admission number is built from the new row's id, so each one is
                        // distinct within the store.
                        Student(it, school.organizationId, school.campusId, "ADM-$it", null, "ACTIVE", Person(first, "Rao"), null)
                    }
                    // Roll numbers follow list order starting at 1, so the second name gets "2".
                    store.enrollments.insert { Enrollment(it, school.organizationId, pupil.id, klass.id, year, rollNo = "${i + 1}") }
                    // Keyed by first name only, so a name used twice across classes keeps the
                    // later pupil's id.
                    pupils[first] = pupil.id
                }
            }
        }

        /**
         * Returns the new subject's id, with both optional arguments left null.
         */
        fun subject(name: String) = runBlocking { exams.createSubject(name, null, null).value().id }

        /**
         * Creates a "TERM" exam for the current academic year; the weight, when given, is the
         * exam's share as a percent string such as "40".
         */
        fun exam(name: String, weight: String? = null) =
            runBlocking { exams.createExam(name, "TERM", currentAcademicYear(), weight, null, null, null).value().id }

        /** Papers of [subjectIds], each out of 100 with a pass of 33; the ids of the papers in that order. */
        fun papers(examId: Long, classId: Long, vararg subjectIds: Long): List<Long> = runBlocking {
            // Each new paper is sent with id 0. The reply is searched by subject id instead of
            // being trusted to keep the order given, and first throws if a subject got no paper.
            val saved = exams.setPapers(examId, classId, subjectIds.map { ExamPaper(0, it, "", "100", "33") }).value().papers
            subjectIds.map { id -> saved.first { it.subjectId == id }.id }
        }

        /** Exempts [pupil] from [subjectId] under "Who sits what", through its view model. */
        fun exempt(pupil: Long, subjectId: Long) = runBlocking {
            val vm = koin.get<StudentSubjectsViewModel>()
            // The pupil must be listed before EditRequested can open their row.
            vm.state.await { !it.isLoading && it.students.any { st -> st.studentId == pupil } }
            vm.onIntent(StudentSubjectsIntent.EditRequested(pupil))
            vm.onIntent(StudentSubjectsIntent.SubjectToggled(subjectId))
            vm.onIntent(StudentSubjectsIntent.Save)
            // A non-empty entries list for the pupil is taken as the sign that the save reached
            // the server and came back.
            vm.state.await { !it.isLoading && it.students.first { st -> st.studentId == pupil }.entries.isNotEmpty() }
        }

        /** Marks of one paper by pupil name; the paper is then submitted, and the class published if [publish]. */
        fun marks(examId: Long, classId: Long, paperId: Long, subjectId: Long, marks: Map<String, String>, publish: Boolean = false) =
            runBlocking {
                // Each name becomes its pupil id; getValue throws on a name the school has no
                // pupil for.
                exams.saveMarks(examId, classId, marks.map { (who, m) -> MarkEntry(pupils.getValue(who), paperId, marks = m) }).value()
                // Submitted by subject id, while saving used the paper id.
                exams.submitPaper(examId, classId, subjectId).value()
                // The server refuses to publish a class until every paper is submitted (see the
                // review test), so callers publish only with the class's last paper.
                if (publish) exams.publishClass(examId, classId).value()
            }
    }

    @Test
    fun `add subjects and give each class its subjects`() = runBlocking {
        val s = School("head@subjects.test", listOf("Class 5" to listOf("Asha"), "Class 6" to listOf("Ravi")))
        // Destructuring takes the first two class ids in insert order.
        val (five, six) = s.classIds

        val subjects = s.koin.get<SubjectsViewModel>()
        subjects.state.await { !it.loading }
        // The third name repeats the first in other letters.
        for (name in listOf("Mathematics", "English", "mathematics")) {
            subjects.onIntent(SubjectsIntent.AddRequested)
            subjects.onIntent(SubjectsIntent.NewNameChanged(name))
            subjects.onIntent(SubjectsIntent.CreateConfirmed)
            if (name == "mathematics") {
                // The same subject again, in other letters, is refused and the form stays open.
                assertEquals("mathematics is already a subject", subjects.state.await { it.createError != null }.createError)
                assertTrue(subjects.currentState.adding)
            } else {
                // For an accepted name, the next effect must be Created.
                assertTrue(subjects.effects.await() is SubjectsEffect.Created)
            }
        }
        // Only two subjects are stored, listed in the order they were added.
        val listed = subjects.state.await { it.subjects.size == 2 }.subjects
        assertEquals(listOf("Mathematics", "English"), listed.map { it.name })
        val (maths, english) = listed.map { it.id }

        // Opened before the class links are saved, so the last check can show that an open editor
        // picks them up.
        val edit = s.koin.get<SubjectEditViewModel> { parametersOf(maths) }
        edit.state.await { it.subject != null }
        val byClass = s.koin.get<SubjectsByClassViewModel>()
        byClass.state.await { !it.isLoading && it.classes.size == 2 && it.subjects.size == 2 }
        byClass.onIntent(SubjectsByClassIntent.Toggled(five, maths))
        byClass.onIntent(SubjectsByClassIntent.Toggled(five, english))
        byClass.onIntent(SubjectsByClassIntent.Toggled(six, english))
        // Three ticks touch two classes, so two class ids are pending.
        assertEquals(setOf(five, six), byClass.currentState.changedClassIds)
        byClass.onIntent(SubjectsByClassIntent.Save)
        assertEquals(SubjectsByClassEffect.Saved, byClass.effects.await())
        // Once the save has ended, nothing is left pending.
        assertFalse(byClass.state.await { !it.saving }.hasChanges)
        // Read from the server through the repository, not from the screen.
        assertEquals(listOf("Mathematics", "English"), s.exams.classSubjects(five).value().map { it.name })
        assertEquals(listOf("English"), s.exams.classSubjects(six).value().map { it.name })
        // Mathematics, open in its editor meanwhile, shows Class 5 ticked.
        assertEquals(setOf(five), edit.state.await { it.taught.isNotEmpty() }.taught)
    }

    @Test
    fun `a subject's link to a class of another year outlasts a rename`() = runBlocking {
        val s = School("head@pastyear.test", listOf("Class 5" to emptyList()))
        // Inserted directly with a past academic year, outside the current year that School's
        // classes use.
        val past = standIn.store.classes.insert { SchoolClass(it, s.school.organizationId, s.school.campusId, "Class 4", "A", "2019-20", null, null) }.id
        val maths = s.subject("Mathematics")
        // Before the rename, the subject is linked to both the past-year class and the current
        // one.
        s.exams.setSubjectClasses(maths, listOf(SubjectClass(past, "Class 4"), SubjectClass(s.classIds[0], "Class 5"))).value()
        val edit = s.koin.get<SubjectEditViewModel> { parametersOf(maths) }
        edit.state.await { it.subject != null }
        edit.onIntent(SubjectEditIntent.NameChanged("Maths"))
        edit.onIntent(SubjectEditIntent.Save)
        assertEquals(SubjectEditEffect.Saved("Saved Maths"), edit.effects.await())
        // Both links survive saving the new name.
        assertEquals(setOf(past, s.classIds[0]), s.exams.subjectClasses(maths).value().map { it.classId }.toSet())
    }

    @Test
    fun `a class added meanwhile can be ticked for an open subject`() = runBlocking {
        val s = School("head@tick.test", emptyList())
        val edit = s.koin.get<SubjectEditViewModel> { parametersOf(s.subject("Mathematics")) }
        // No classes exist when the editor opens.
        assertEquals(emptyList(), edit.state.await { it.subject != null }.classes)
        // The add form needs a teacher to pick before it can submit.
        standIn.post("employees", """{"designation":"Teacher","person":{"firstName":"Asha"}}""", s.school.accessToken)
        val add = s.koin.get<AddClassViewModel>()
        val teacher = add.state.await { it.teachers.isNotEmpty() }.teachers.first().teacherId
        // No section is given, and the fee is non-zero, so the first Submit goes through.
        listOf(AddClassIntent.NameChanged("Class 7"), AddClassIntent.MonthlyFeeChanged("1500"), AddClassIntent.TeacherChanged(teacher), AddClassIntent.Submit)
            .forEach(add::onIntent)
        // The editor lists the new class without being reopened.
        assertEquals(listOf("Class 7"), edit.state.await { it.classes.isNotEmpty() }.classes.map { it.name })
    }

    @Test
    fun `set a grade scale and the pass rule`() = runBlocking {
        val s = School("head@grades.test", emptyList())
        val scale = s.koin.get<GradeScaleViewModel>()
        scale.state.await { !it.isLoading }
        // The preset fills five bands, A to F, which are the ones that appear in the saved list
        // below.
        scale.onIntent(GradeScaleIntent.PresetSelected("LETTERS"))
        // A band added and left without a name stops the save until it goes.
        scale.onIntent(GradeScaleIntent.AddBand)
        assertEquals("Every band needs a grade name", scale.currentState.problem)
        // Save is ignored while the problem stands, so saving never turns on.
        scale.onIntent(GradeScaleIntent.Save)
        assertFalse(scale.currentState.saving)
        // Index 5 is the sixth band: the empty one just added after the preset's five, which sit
        // at 0 to 4.
        scale.onIntent(GradeScaleIntent.RemoveBand(5))
        scale.onIntent(GradeScaleIntent.Save)
        assertEquals(GradeScaleEffect.Saved, scale.effects.await())
        // Read back as the school's one scholastic scale.
        val saved = s.exams.gradeScales(null, "SCHOLASTIC").value().single()
        // The name comes with the preset; the test never sets one.
        assertEquals("School grades", saved.name)
        assertEquals(
            listOf(GradeBand("A", "80", "100"), GradeBand("B", "65", "79"), GradeBand("C", "50", "64"), GradeBand("D", "33", "49"), GradeBand("F", "0", "32")),
            saved.bands,
        )

        // Opened before the rule changes, so the last check can show that it follows them.
        val finalResult = s.koin.get<FinalResultViewModel>()
        finalResult.state.await { !it.loading }
        val rule = s.koin.get<PassRuleViewModel>()
        rule.state.await { !it.loading }
        rule.onIntent(PassRuleIntent.Rule("OVERALL_PERCENT"))
        // "0" is below the 1 to 100 range that the error names.
        rule.onIntent(PassRuleIntent.Percent("0"))
        assertEquals("Enter a percentage between 1 and 100", rule.currentState.percentError)
        assertFalse(rule.currentState.canSave)
        rule.onIntent(PassRuleIntent.Percent("40"))
        rule.onIntent(PassRuleIntent.Save)
        rule.state.await { it.saved }
        // Switching to the compartment rule keeps the 40 percent saved before, as the settings
        // read below show.
        rule.onIntent(PassRuleIntent.Rule("ALLOW_COMPARTMENT"))
        rule.onIntent(PassRuleIntent.Compartment(2))
        rule.onIntent(PassRuleIntent.Save)
        val settings = rule.state.await { it.saved }.settings!!
        assertEquals("ALLOW_COMPARTMENT" to 2, settings.resultRule to settings.compartmentMax)
        assertEquals("40", settings.passPercent)
        // The final result page, open meanwhile, shows the new rule.
        assertEquals(2, finalResult.state.await { it.passRule?.resultRule == "ALLOW_COMPARTMENT" }.passRule?.compartmentMax)
    }

    @Test
    fun `apply a board preset, then again with everything kept`() = runBlocking {
        val s = School("head@board.test", emptyList())
        val vm = s.koin.get<BoardSetupViewModel>()
        // Presets come from the server, so the list must load before one can be picked.
        vm.state.await { !it.isLoading && it.presets.isNotEmpty() }
        vm.onIntent(BoardSetupIntent.BoardPicked("CBSE"))
        // willCreate lists what applying would add, before anything is sent.
        assertTrue("Theory + internal" in vm.currentState.willCreate())
        vm.onIntent(BoardSetupIntent.ApplyPreset)
        assertTrue("Theory + internal" in vm.state.await { it.created.isNotEmpty() }.created)
        vm.onIntent(BoardSetupIntent.ApplyPreset)
        // Applying again adds nothing: the same item now lands in skipped, and created is empty.
        assertTrue("Theory + internal" in vm.state.await { it.created.isEmpty() && it.skipped.isNotEmpty() }.skipped)
    }

    @Test
    fun `add two classes to an exam, each with its own papers`() = runBlocking {
        val s = School("head@newexam.test", listOf("Class 5" to listOf("Asha"), "Class 6" to listOf("Ravi")))
        val (five, six) = s.classIds
        val maths = s.subject("Mathematics")
        val english = s.subject("English")
        // Class five takes both subjects and class six only English; the papers made below follow
        // these lists.
        s.exams.setClassSubjects(five, listOf(ClassSubject(maths, ""), ClassSubject(english, ""))).value()
        s.exams.setClassSubjects(six, listOf(ClassSubject(english, ""))).value()
        // Created directly, so the view model below starts from an existing exam.
        val examId = s.exams.createExam("Half Yearly", "TERM", currentAcademicYear(), "40", null, null, null).value().id

        // AddExamClasses opens this view model with the exam's id.
        val vm = s.koin.get<CreateExamViewModel> { parametersOf(examId) }
        vm.state.await { !it.loading }
        assertEquals("Half Yearly", vm.currentState.name)
        vm.onIntent(CreateExamIntent.Next)
        // Next with no class picked sets an error under "classes" and does not move on.
        assertEquals("Pick a class to add", vm.currentState.fieldErrors["classes"])
        vm.onIntent(CreateExamIntent.ToggleClass(five))
        vm.onIntent(CreateExamIntent.ToggleClass(six))
        vm.onIntent(CreateExamIntent.Next)
        assertEquals(2, vm.currentState.step)
        // Only Mathematics gets its own marks, out of 50 with a pass of 17; English keeps the
        // default 100 and 33.
        vm.onIntent(CreateExamIntent.Max(maths, "50"))
        vm.onIntent(CreateExamIntent.Pass(maths, "17"))
        // Three papers in all: Mathematics and English for class five, and English for class six.
        assertEquals(3, vm.currentState.paperCount)
        vm.onIntent(CreateExamIntent.Create)
        // The effect carries the same exam id, so the classes were added to the existing exam
        // rather than to a new one.
        assertEquals(examId, (vm.effects.await() as CreateExamEffect.Created).examId)

        assertEquals(
            listOf(Triple("Mathematics", "50", "17"), Triple("English", "100", "33")),
            s.exams.papers(examId, five).value().papers.map { Triple(it.subjectName, it.maxMarks, it.passMarks) },
        )
        assertEquals(listOf("English"), s.exams.papers(examId, six).value().papers.map { it.subjectName })
    }

    @Test
    fun `a new exam with papers for the classes sitting it, one class on its own totals`() = runBlocking {
        val s = School("head@papers.test", listOf("Class 7" to listOf("Asha"), "Class 8" to listOf("Ravi")))
        val (seven, eight) = s.classIds
        val maths = s.subject("Mathematics")
        val english = s.subject("English")
        s.exams.setClassSubjects(seven, listOf(ClassSubject(maths, ""), ClassSubject(english, ""))).value()
        s.exams.setClassSubjects(eight, listOf(ClassSubject(english, ""))).value()
        // Two parts, 80 and 20, which add up to the scheme's total of 100.
        val parts = listOf(SchemeComponent(componentTypeId = 0, code = "TH", name = "Theory", maxMarks = "80"), SchemeComponent(componentTypeId = 0, code = "IA", name = "Internal", maxMarks = "20"))
        s.exams.saveAssessmentScheme(null, AssessmentScheme(0, currentAcademicYear(), name = "Term 100", totalMarks = "100", status = "ACTIVE", components = parts), null).value()

        val vm = s.koin.get<NewExamViewModel>()
        // Waits until both classes and their taught subjects have loaded.
        vm.state.await { !it.isLoading && it.taught.size == 2 }
        vm.onIntent(NewExamIntent.NameChanged("Half Yearly"))
        vm.onIntent(NewExamIntent.TypeChanged("HALF_YEARLY"))
        vm.onIntent(NewExamIntent.WeightChanged("40"))
        // Continue picks every class that has subjects, here both of them.
        vm.onIntent(NewExamIntent.Continue)
        assertEquals(setOf(seven, eight), vm.currentState.selectedClassIds)
        vm.onIntent(NewExamIntent.MaxChanged(maths, "50"))
        // A pass mark above the paper's total holds the exam back until it is mended.
        vm.onIntent(NewExamIntent.PassChanged(maths, "70"))
        assertFalse(vm.currentState.canCreate)
        vm.onIntent(NewExamIntent.Create)
        // Create is refused while canCreate is false, so no save starts.
        assertFalse(vm.currentState.saving)
        vm.onIntent(NewExamIntent.PassChanged(maths, "17"))
        // Class eight gets its own totals: its English paper is out of 80 instead of the shared
        // 100.
        vm.onIntent(NewExamIntent.ClassOverrideToggled(eight))
        vm.onIntent(NewExamIntent.ClassMaxChanged(eight, english, "80"))
        vm.onIntent(NewExamIntent.Create)
        val examId = (vm.effects.await() as NewExamEffect.Created).examId

        val exams = s.exams.exams(null, currentAcademicYear()).value()
        assertEquals(listOf(Triple("Half Yearly", "HALF_YEARLY", "40")), exams.map { Triple(it.name, it.type, it.weightPercent) })
        assertEquals(examId, exams.single().id)
        assertEquals(
            listOf(Triple("Mathematics", "50", "17"), Triple("English", "100", "33")),
            s.exams.papers(examId, seven).value().papers.map { Triple(it.subjectName, it.maxMarks, it.passMarks) },
        )
        assertEquals(
            listOf(Triple("English", "80", "33")),
            s.exams.papers(examId, eight).value().papers.map { Triple(it.subjectName, it.maxMarks, it.passMarks) },
        )
        // The scheme's 80 + 20 parts go only to papers out of its 100; the others are one mark.
        assertEquals(listOf(0, 2), s.exams.papers(examId, seven).value().papers.map { it.components.size })
        // Class eight's English is out of 80, not 100, so it takes no parts either.
        assertEquals(listOf(0), s.exams.papers(examId, eight).value().papers.map { it.components.size })
    }

    @Test
    fun `a graded-only subject taken off and put back keeps out of a marks pattern`() = runBlocking {
        val s = School("head@graded.test", listOf("Class 7" to listOf("Asha")))
        val klass = s.classIds.single()
        val maths = s.subject("Mathematics")
        // A graded-only subject, marked by grade rather than by marks.
        val art = s.exams.createSubject("Art", null, null, gradedOnly = true).value().id
        s.exams.setClassSubjects(klass, listOf(ClassSubject(maths, ""), ClassSubject(art, ""))).value()
        val examId = s.exam("Unit Test")
        s.papers(examId, klass, maths, art)
        val parts = listOf(SchemeComponent(componentTypeId = 0, code = "TH", name = "Theory", maxMarks = "80"), SchemeComponent(componentTypeId = 0, code = "IA", name = "Internal", maxMarks = "20"))
        val scheme = s.exams.saveAssessmentScheme(null, AssessmentScheme(0, currentAcademicYear(), name = "Term 100", totalMarks = "100", status = "ACTIVE", components = parts), null).value()

        val vm = s.koin.get<ExamPapersViewModel> { parametersOf(examId, klass) }
        vm.state.await { !it.isLoading && it.papers.size == 2 && it.schemes.isNotEmpty() }
        // Toggled off and then on again, which leaves Art among the papers.
        vm.onIntent(ExamPapersIntent.Toggled(art))
        vm.onIntent(ExamPapersIntent.Toggled(art))
        // The 80 + 20 scheme is offered to every paper at once.
        vm.onIntent(ExamPapersIntent.PatternPickedForAll(scheme.id))
        vm.onIntent(ExamPapersIntent.Save)
        assertEquals(ExamPapersEffect.Saved, vm.effects.await())
        // Art is graded, not marked, so only Mathematics takes the 80 + 20 parts.
        assertEquals(listOf("Mathematics" to 2, "Art" to 0), s.exams.papers(examId, klass).value().papers.map { it.subjectName to it.components.size })
    }

    @Test
    fun `enter a paper's marks, fix the one out of range and submit it`() = runBlocking {
        val s = School("head@marks.test", listOf("Class 7" to listOf("Asha", "Ravi", "Meena")))
        val klass = s.classIds.single()
        val maths = s.subject("Mathematics")
        val english = s.subject("English")
        val examId = s.exam("Unit Test")
        // Keeps the first of the two paper ids, the Mathematics one.
        val (mathsPaper) = s.papers(examId, klass, maths, english)

        // -1L is passed as the paper id; the sheet then opens on the Mathematics paper, as the
        // next check shows.
        val vm = s.koin.get<MarksEntryViewModel> { parametersOf(examId, klass, -1L) }
        vm.state.await { !it.isLoading && it.roster != null }
        assertEquals(mathsPaper, vm.currentState.paper?.id)
        // 120 is above the paper's 100; the other two marks are within it.
        val typed = mapOf("Asha" to "120", "Ravi" to "75", "Meena" to "30")
        typed.forEach { (who, m) -> vm.onIntent(MarksEntryIntent.MarksChanged(s.pupils.getValue(who), mathsPaper, m)) }
        vm.onIntent(MarksEntryIntent.Save)
        // The save fails on the one bad cell.
        val failed = vm.state.await { it.saveState == SaveState.Failed }
        // Only that cell carries an error, keyed by pupil and paper.
        assertEquals(mapOf(MarkCell(s.pupils.getValue("Asha"), mathsPaper) to "Marks can't be more than 100"), failed.cellErrors)

        vm.onIntent(MarksEntryIntent.MarksChanged(s.pupils.getValue("Asha"), mathsPaper, "88"))
        vm.onIntent(MarksEntryIntent.Save)
        // Waits for a clean save before submitting.
        vm.state.await { it.saveState == SaveState.Saved && !it.hasUnsaved }
        assertTrue(vm.currentState.canSubmit)
        vm.onIntent(MarksEntryIntent.SubmitRequested)
        assertEquals("Mathematics submitted. The office reviews and publishes it.", vm.state.await { it.notice != null }.notice)

        val papers = s.exams.review(examId).value().classes.single().papers
        // Mathematics is submitted with all three marks; English is untouched, with 0 entered.
        assertEquals(listOf("SUBMITTED" to 3, "NOT_STARTED" to 0), papers.map { it.status to it.entered })
        // The stored marks hold the corrected 88, not 120.
        assertEquals(setOf("88", "75", "30"), s.exams.marks(examId, klass).value().entries.flatMap { e -> e.marks.map { it.marks } }.toSet())
    }

    @Test
    fun `a mark changed while the sheet saves stays unsaved until it is saved too`() = runBlocking {
        val s = School("head@resave.test", listOf("Class 7" to listOf("Asha")))
        val klass = s.classIds.single()
        val maths = s.subject("Mathematics")
        val examId = s.exam("Unit Test")
        val (paper) = s.papers(examId, klass, maths)
        val asha = s.pupils.getValue("Asha")

        val vm = s.koin.get<MarksEntryViewModel> { parametersOf(examId, klass, -1L) }
        vm.state.await { !it.isLoading && it.roster != null }
        // A save that lands announces the change, so this waits for the first save to finish.
        val firstSaved = async(start = CoroutineStart.UNDISPATCHED) { s.koin.get<DataChanges>().examsChanged.await() }
        vm.onIntent(MarksEntryIntent.MarksChanged(asha, paper, "60"))
        vm.onIntent(MarksEntryIntent.Save)
        // Changed again right after Save is sent, while the first save may still be running.
        vm.onIntent(MarksEntryIntent.MarksChanged(asha, paper, "70"))
        firstSaved.await()
        // When the first save lands, the later 70 still counts as unsaved, and the sheet is Idle
        // rather than Saved.
        assertTrue(vm.currentState.hasUnsaved)
        assertEquals(SaveState.Idle, vm.currentState.saveState)

        vm.onIntent(MarksEntryIntent.Save)
        vm.state.await { it.saveState == SaveState.Saved && !it.hasUnsaved }
        // After the second save, only 70 is stored.
        assertEquals(listOf("70"), s.exams.marks(examId, klass).value().entries.flatMap { e -> e.marks.map { it.marks } })
    }

    @Test
    fun `a child exempted from a subject reads exempted on its marks sheet`() = runBlocking {
        val s = School("head@exempt.test", listOf("Class 7" to listOf("Asha", "Ravi")))
        val klass = s.classIds.single()
        val maths = s.subject("Mathematics")
        // The class takes two subjects, but the exam has a paper only for Mathematics.
        s.exams.setClassSubjects(klass, listOf(ClassSubject(maths, ""), ClassSubject(s.subject("English"), ""))).value()
        val examId = s.exam("Unit Test")
        val (paper) = s.papers(examId, klass, maths)
        val asha = s.pupils.getValue("Asha")
        s.exempt(asha, maths)

        // Asha's Maths cell reads Exempted and counts as done, so Ravi's mark alone lets the paper submit.
        val sheet = s.exams.marks(examId, klass).value()
        assertEquals(listOf("EXEMPTED"), sheet.entries.first { it.studentId == asha }.marks.map { it.state })
        // One of the two cells counts as done: the exempt one.
        assertEquals(1 to 2, sheet.entered to sheet.total)
        s.marks(examId, klass, paper, maths, mapOf("Ravi" to "60"))
        // The exempt pupil's mark sheet has a single line, and it reads EXEMPTED.
        assertEquals("EXEMPTED", s.exams.markSheet(asha, examId).value().lines.single().result)
    }

    @Test
    fun `a report card leaves off a subject the child is exempted from`() = runBlocking {
        val s = School("head@exemptcard.test", listOf("Class 7" to listOf("Asha")))
        val klass = s.classIds.single()
        val maths = s.subject("Mathematics")
        val english = s.subject("English")
        s.exams.setClassSubjects(klass, listOf(ClassSubject(maths, ""), ClassSubject(english, ""))).value()
        val examId = s.exam("Unit Test")
        // Only the English paper id is kept; the Mathematics paper gets no marks.
        val (_, englishPaper) = s.papers(examId, klass, maths, english)
        val asha = s.pupils.getValue("Asha")
        s.exempt(asha, maths)
        s.marks(examId, klass, englishPaper, english, mapOf("Asha" to "70"))

        val card = s.koin.get<ReportCardViewModel> { parametersOf(asha) }.state.await { !it.isLoading && it.card != null }.card!!
        // Mathematics is left off the card, so English's 70 is also the overall 70.00.
        assertEquals(listOf("English" to "70.00"), card.subjects.map { it.name to it.percentage })
        assertEquals("70.00", card.percentage)
    }

    @Test
    fun `a report card for a child in no class says so instead of printing`() = runBlocking {
        val s = School("head@noclass.test", emptyList())
        // Stored with no enrollment, so the child is in no class.
        val tara = standIn.store.students.insert {
            Student(it, s.school.organizationId, s.school.campusId, "ADM-$it", null, "ACTIVE", Person("Tara", "Rao"), null)
        }.id
        val vm = s.koin.get<ReportCardViewModel> { parametersOf(tara) }
        vm.state.await { !it.isLoading }
        // Clears any error from loading, so the error read below is the one OpenPrintable sets.
        vm.onIntent(ReportCardIntent.DismissError)
        vm.onIntent(ReportCardIntent.OpenPrintable)
        assertEquals("Not found", vm.state.await { !it.opening }.errorMessage)
    }

    @Test
    fun `publish the classes that are ready, not the one still marking`() = runBlocking {
        val s = School("head@review.test", listOf("Class 8" to listOf("Asha", "Ravi"), "Class 9" to listOf("Meena")))
        val (eight, nine) = s.classIds
        val english = s.subject("English")
        val examId = s.exam("Term 1")
        // Both classes get an English paper, but only class eight's is marked and submitted, and
        // it is not published.
        val (paper8) = s.papers(examId, eight, english)
        s.papers(examId, nine, english)
        s.marks(examId, eight, paper8, english, mapOf("Asha" to "64", "Ravi" to "41"))

        val vm = s.koin.get<ExamReviewViewModel> { parametersOf(examId) }
        vm.state.await { !it.loading && it.review != null }
        // Only class eight has every paper submitted.
        assertEquals(listOf(eight), vm.currentState.ready.map { it.classId })
        // Class 9 has no marks yet, so the server turns its publish down.
        vm.onIntent(ExamReviewIntent.Publish(nine))
        assertEquals("Every paper must be submitted before the class is published", vm.state.await { it.error != null }.error)
        vm.onIntent(ExamReviewIntent.PublishReadyRequested)
        // The first request only asks for confirmation; nothing is published until it is
        // confirmed.
        assertTrue(vm.currentState.confirmPublishAll)
        vm.onIntent(ExamReviewIntent.PublishReadyConfirmed)
        val review = vm.state.await { it.review?.published == 1 }.review!!
        // Class nine stays NOT_STARTED.
        assertEquals(listOf("PUBLISHED", "NOT_STARTED"), review.classes.map { it.status })
        // A published class's papers still read as submitted.
        assertEquals(1, review.classes.first().submittedCount)
        assertEquals("1 class published. Parents can see them now.", vm.currentState.notice)
    }

    @Test
    fun `a report card adds the exams up by their shares and grades them`() = runBlocking {
        val s = School("head@card.test", listOf("Class 10" to listOf("Asha")))
        val klass = s.classIds.single()
        s.exams.createGradeScale(
            "Letters", listOf(GradeBand("A", "80", "100"), GradeBand("B", "65", "79"), GradeBand("C", "50", "64"), GradeBand("F", "0", "49")),
            null, "SCHOLASTIC",
        ).value()
        val maths = s.subject("Mathematics")
        val english = s.subject("English")
        // Half Yearly weighs 40 and Annual 60. The marks per exam, as (Mathematics, English), are
        // (70, 90) and (80, 40). Each exam is published with its second paper, English, once both
        // papers are submitted.
        for ((exam, m, e) in listOf(Triple(s.exam("Half Yearly", "40"), "70", "90"), Triple(s.exam("Annual", "60"), "80", "40"))) {
            val (mp, ep) = s.papers(exam, klass, maths, english)
            s.marks(exam, klass, mp, maths, mapOf("Asha" to m))
            s.marks(exam, klass, ep, english, mapOf("Asha" to e), publish = true)
        }

        val vm = s.koin.get<ReportCardViewModel> { parametersOf(s.pupils.getValue("Asha")) }
        val card = vm.state.await { !it.isLoading && it.card != null }.card!!
        // Each exam's percentage is its subjects' mean: (70 + 90) / 2 = 80 and (80 + 40) / 2 = 60.
        assertEquals(listOf("80.00", "60.00"), card.exams.map { it.percentage })
        assertEquals(
            listOf(Triple("Mathematics", "76.00", "B"), Triple("English", "60.00", "C")),
            card.subjects.map { Triple(it.name, it.percentage, it.grade) },
        )
        // Overall, 80 × 0.4 + 60 × 0.6 = 68, which is a B.
        assertEquals(Triple("68.00", "B", "PASS"), Triple(card.percentage, card.grade, card.result))

        vm.onIntent(ReportCardIntent.EditRemark)
        // 501 characters is too long, so saving the remark is off.
        vm.onIntent(ReportCardIntent.RemarkChanged("x".repeat(501)))
        assertFalse(vm.currentState.canSaveRemark)
        vm.onIntent(ReportCardIntent.RemarkChanged("A steady year."))
        vm.onIntent(ReportCardIntent.SaveRemark)
        // After saving, editing ends and the card holds the new remark.
        assertEquals("A steady year.", vm.state.await { !it.editingRemark }.card?.remark)
    }

    @Test
    fun `weigh the year's exams, then finalize a class and finalize it again with a reason`() = runBlocking {
        val s = School("head@final.test", listOf("Class 4" to listOf("Asha", "Ravi")))
        val klass = s.classIds.single()
        val maths = s.subject("Mathematics")
        // Annual gets no papers or marks; only Term is marked and published.
        val term = s.exam("Term")
        val annual = s.exam("Annual")
        val (paper) = s.papers(term, klass, maths)
        s.marks(term, klass, paper, maths, mapOf("Asha" to "80", "Ravi" to "20"), publish = true)

        val weights = s.koin.get<FinalResultViewModel>()
        weights.state.await { !it.loading && it.setup != null }
        weights.onIntent(FinalResultIntent.Weight(term, "60"))
        // 60 + 70 = 130.
        weights.onIntent(FinalResultIntent.Weight(annual, "70"))
        // 130% is more than a year has, so Save stays off.
        assertTrue(weights.currentState.over)
        assertFalse(weights.currentState.canSave)
        // 60 + 40 = 100, which makes the year's setup complete.
        weights.onIntent(FinalResultIntent.Weight(annual, "40"))
        weights.onIntent(FinalResultIntent.Save)
        val setup = weights.state.await { it.saved }.setup!!
        assertEquals(listOf("60", "40"), setup.exams.map { it.weightPercent })
        assertTrue(setup.isComplete)

        val runs = s.koin.get<ResultRunsViewModel>()
        // Waits until the runs screen has the school's one class.
        runs.state.await { !it.isLoading && it.classId == klass }
        runs.onIntent(ResultRunsIntent.FinalizeRequested)
        val preview = runs.state.await { it.preview != null }.preview!!
        // The preview shows the 80 passing and the 20 failing.
        assertEquals(listOf("PASS", "FAIL"), preview.students.map { it.after })
        runs.onIntent(ResultRunsIntent.FinalizeConfirmed)
        val first = runs.state.await { it.runs.size == 1 }.runs.single()
        runs.onIntent(ResultRunsIntent.Opened(first.id))
        val frozen = runs.state.await { it.openStudents.isNotEmpty() }.openStudents
        // Ranked by percentage: the 80 first, the 20 second.
        assertEquals(listOf(Triple("80.00", "PASS", 1), Triple("20.00", "FAIL", 2)), frozen.map { Triple(it.percentage, it.outcome, it.classRank) })

        runs.onIntent(ResultRunsIntent.FinalizeRequested)
        runs.state.await { it.preview != null }
        // Finalized once already: without a reason the class can't be finalized again.
        assertFalse(runs.currentState.canFinalize)
        runs.onIntent(ResultRunsIntent.FinalizeReasonChanged("Ravi's mark corrected"))
        runs.onIntent(ResultRunsIntent.FinalizeConfirmed)
        val both = runs.state.await { it.runs.size == 2 }.runs
        // Runs are listed newest first. The new run is current and supersedes the first; the first
        // is no longer current and supersedes nothing.
        assertEquals(listOf(true to first.id, false to null), both.map { it.isCurrent to it.supersedesId })

        // With "Class rank" on, Asha's printed report card carries her rank.
        s.exams.saveExamSettings(null, ExamSettingsPatch(showRank = true)).value()
        val asha = s.pupils.getValue("Asha")
        val card = s.koin.get<ReportCardViewModel> { parametersOf(asha) }
        card.state.await { !it.isLoading && it.card != null }
        // The prefix carries the pupil id, and the trailing dash keeps id 1 from also matching
        // files for id 12.
        val html = printed("report-card-$asha-") { card.onIntent(ReportCardIntent.OpenPrintable) }
        // The rank comes from the finalized run: first of two.
        assertTrue("<b>Rank:</b> 1 of 2" in html, html)
    }

    @Test
    fun `print a class's mark sheets from the exam's page`() = runBlocking {
        val s = School("head@sheets.test", listOf("Class 3" to listOf("Asha", "Ravi")))
        val klass = s.classIds.single()
        val examId = s.exam("Unit Test")
        s.papers(examId, klass, s.subject("Mathematics"))

        val vm = s.koin.get<ExamDetailViewModel> { parametersOf(examId) }
        // Waits until the class shows its one paper.
        vm.state.await { !it.isLoading && it.classes.any { c -> c.classId == klass && c.papers == 1 } }
        val html = printed("mark-sheets-$examId-$klass") {
            vm.onIntent(ExamDetailIntent.PrintSheets(klass))
            // Checked inside the print block, so printing must end without error before printed
            // starts polling for the file.
            assertEquals(null, vm.state.await { it.printingClassId == null }.errorMessage)
        }
        assertTrue("Asha" in html && "Ravi" in html && "Mathematics" in html, html)
    }

    @Test
    fun `apply an assessment scheme to an exam from its page`() = runBlocking {
        val s = School("head@scheme.test", listOf("Class 3" to listOf("Asha")))
        val klass = s.classIds.single()
        val examId = s.exam("Unit Test")
        s.papers(examId, klass, s.subject("Mathematics"), s.subject("English"))
        // A scheme out of 50 with a pass of 20 and no parts.
        val scheme = s.exams.saveAssessmentScheme(
            null, AssessmentScheme(0, currentAcademicYear(), name = "Out of 50", totalMarks = "50", passMarks = "20", status = "ACTIVE"), null,
        ).value()

        val vm = s.koin.get<ExamDetailViewModel> { parametersOf(examId) }
        vm.state.await { it.schemes.isNotEmpty() }
        vm.onIntent(ExamDetailIntent.ApplyPattern(scheme.id))
        // Both papers were changed.
        assertEquals(2, vm.state.await { it.patternResult != null }.patternResult?.papersChanged)
        assertEquals(listOf("50" to "20", "50" to "20"), s.exams.papers(examId, klass).value().papers.map { it.maxMarks to it.passMarks })
    }

    @Test
    fun `a teacher's marks home lists only the papers they teach`() = runBlocking {
        val s = School("head@teaches.test", listOf("Class 4" to listOf("Asha"), "Class 5" to listOf("Ravi")))
        val (four, five) = s.classIds
        val maths = s.subject("Mathematics")
        val english = s.subject("English")
        // This employee id links the teacher both to the class subject and to the login made
        // below.
        val priya = standIn.post("employees", """{"designation":"Teacher","person":{"firstName":"Priya"}}""", s.school.accessToken)
            .getValue("id").jsonPrimitive.long
        // The teacher takes Mathematics in class four only; English there has no teacher.
        s.exams.setClassSubjects(four, listOf(ClassSubject(maths, "", teacherId = priya), ClassSubject(english, ""))).value()
        val examId = s.exam("Mid term")
        s.papers(examId, four, maths, english)
        // Class five has a Mathematics paper but no class subject naming this teacher, so it stays
        // off the list.
        s.papers(examId, five, maths)
        standIn.post("users", """{"email":"priya@teaches.test","password":"${StandIn.PASSWORD}","role":"TEACHER","employeeId":$priya,"mustChangePassword":false}""", s.school.accessToken)

        // The same app is signed in again, now as the teacher.
        s.koin.signIn("priya@teaches.test")
        val home = s.koin.get<TeacherExamsViewModel>()
        assertEquals(listOf(four to "Mathematics"), home.state.await { !it.isLoading }.papers.map { it.classId to it.subjectName })
    }

    @Test
    fun `a re-sit's marks sheet lists only the children who failed`() = runBlocking {
        val s = School("head@resit.test", listOf("Class 6" to listOf("Asha", "Ravi")))
        val klass = s.classIds.single()
        val english = s.subject("English")
        val termId = s.exam("Term 1")
        val (paper) = s.papers(termId, klass, english)
        // 20 is below the English paper's pass of 33, and 70 is above it.
        s.marks(termId, klass, paper, english, mapOf("Asha" to "70", "Ravi" to "20"), publish = true)
        // The term's result is finalized before the re-sit exam is made from it.
        s.exams.finalizeResult(klass, termId).value()
        // The re-sit names the term exam as its parent and "CAP_AT_PASS" as its rule.
        val resit = s.exams.createExam("Term 1 re-sit", "SUPPLEMENTARY", currentAcademicYear(), null, null, null, null, termId, "CAP_AT_PASS").value().id
        s.papers(resit, klass, english)

        val sit = s.koin.get<CandidatesViewModel> { parametersOf(resit) }
        // Waits until seeding is allowed.
        sit.state.await { it.canSeed }
        sit.onIntent(CandidatesIntent.Seed)
        // Only the pupil who failed becomes a candidate.
        assertEquals(listOf(s.pupils.getValue("Ravi")), sit.state.await { it.candidates.isNotEmpty() }.candidates.map { it.studentId })

        val marks = s.koin.get<MarksEntryViewModel> { parametersOf(resit, klass, -1L) }
        val sheet = marks.state.await { !it.isLoading && it.roster != null }
        assertEquals(listOf("Ravi Rao"), sheet.roster!!.entries.map { it.fullName })
        // The sheet shows one of the class's two pupils and says why.
        assertEquals("Showing 1 of 2 — only children sitting this paper", sheet.resitRosterNote)
    }

    @Test
    fun `make an assessment scheme, then change it`() = runBlocking {
        val s = School("head@editscheme.test", emptyList())
        // 0L opens a new, unsaved scheme.
        val new = s.koin.get<SchemeEditorViewModel> { parametersOf(0L) }
        new.state.await { !it.isLoading }
        new.onIntent(SchemeEditorIntent.NameChanged("Term 100"))
        new.onIntent(SchemeEditorIntent.Save(activate = true))
        assertEquals(SchemeEditorEffect.Saved, new.effects.await())
        // single() shows that exactly one scheme was stored.
        val id = s.exams.assessmentSchemes(null, currentAcademicYear()).value().single().id

        // Opened again, the scheme saves over itself rather than as a second one.
        val edit = s.koin.get<SchemeEditorViewModel> { parametersOf(id) }
        assertEquals("Term 100", edit.state.await { !it.isLoading }.name)
        edit.onIntent(SchemeEditorIntent.PassChanged("40"))
        edit.onIntent(SchemeEditorIntent.Save(activate = true))
        assertEquals(SchemeEditorEffect.Saved, edit.effects.await())
        // Pass marks are compared only up to any decimal point, so "40" matches a stored "40.00";
        // the list still holds one scheme under the first id.
        assertEquals(listOf(id to "40"), s.exams.assessmentSchemes(null, currentAcademicYear()).value().map { it.id to it.passMarks?.substringBefore('.') })
    }
}
