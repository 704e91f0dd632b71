package online.renlenex.app.feature.homework

import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.ClassSubject
import online.renlenex.app.domain.repository.ExamRepository
import online.renlenex.app.testing.StandIn
import online.renlenex.app.testing.await
import online.renlenex.app.testing.signIn
import online.renlenex.app.testing.startApp
import org.junit.jupiter.api.extension.RegisterExtension
import org.koin.core.Koin
import org.koin.core.context.stopKoin
import org.koin.core.parameter.parametersOf

/** Setting homework through the homework view model, against the server stand-in. */
class HomeworkTest {
    companion object {
        @JvmField @RegisterExtension val standIn = StandIn()
    }

    /**
     * Set by start before every test; reading it earlier throws.
     */
    private lateinit var app: Koin

    @BeforeTest fun start() { app = startApp() }
    /**
     * Clears the global Koin so the next test's startApp begins from nothing.
     */
    @AfterTest fun stop() = stopKoin()

    @Test
    fun `homework is set for two classes and listed, an empty one is not sent`() = runBlocking {
        val owner = standIn.registerSchool("owner@homework.test")
        // Posts the JSON with the owner's access token and returns the reply's numeric id;
        // getValue throws if the reply has no id field.
        fun add(path: String, json: String) = standIn.post(path, json, owner.accessToken).getValue("id").jsonPrimitive.long
        val class5 = add("classes", """{"name":"Class 5","section":"A","academicYear":"2026-27"}""")
        val class6 = add("classes", """{"name":"Class 6","section":"B","academicYear":"2026-27"}""")
        app.signIn(owner.email)
        val exams = app.get<ExamRepository>()
        // The cast throws ClassCastException on a Failure, so a broken setup fails here rather
        // than later.
        val maths = (exams.createSubject("Mathematics", null, null) as AppResult.Success).data.id
        listOf(class5, class6).forEach { assertIs<AppResult.Success<*>>(exams.setClassSubjects(it, listOf(ClassSubject(maths, "Mathematics")))) }

        // parametersOf hands class6 to the view model's factory, and the loaded state is checked
        // to have that class selected.
        val vm = app.get<HomeworkViewModel> { parametersOf(class6) }
        val loaded = vm.state.await { !it.loading && it.day != null }
        assertEquals(class6, loaded.selectedClass?.classId)

        // The draft is opened for class 5 with no body, so the Submit that follows must be
        // refused.
        vm.onIntent(HomeworkIntent.NewPost(class5))
        vm.onIntent(HomeworkIntent.Submit)
        // Nothing written: the draft stays open and nothing is posted.
        assertEquals(false, vm.state.await { it.editor != null }.editor!!.canSubmit)
        assertEquals(emptyList(), vm.state.value.entries)
        // Adds class 6 to the draft that already holds class 5, which is why the effect reports
        // two classes.
        vm.onIntent(HomeworkIntent.ToggleClass(class6))
        vm.onIntent(HomeworkIntent.Body("Ex 4.2, Q1–10"))
        vm.onIntent(HomeworkIntent.Due(DueChoice.TOMORROW))
        vm.onIntent(HomeworkIntent.Submit)
        assertEquals(HomeworkEffect.Message("Posted to 2 classes"), vm.effects.await())

        // editor null shows the draft closed after posting; two entries means one per class.
        val listed = vm.state.await { it.editor == null && it.entries.size == 2 }
        assertEquals(setOf("Class 5 A", "Class 6 B"), listed.entries.map { it.className }.toSet())
        assertEquals(setOf("Mathematics"), listed.entries.map { it.subjectName }.toSet())
        // The diary order is asserted exactly: class 5 first, then class 6.
        assertEquals(listOf(class5, class6), listed.diary.map { it.classId })
        // assignedOn is the posting day as an ISO date string, compared with today's toString.
        assertEquals(listed.today.toString(), listed.entries.first().assignedOn)
    }
}
