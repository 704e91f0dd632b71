/*
 * Runs one store workflow from start to finish through the app's view models. The test first posts
 * a class and two enrolled students to the StandIn extension, then signs in as the office user and
 * works only by sending intents. Each step waits on state or on the next effect before going on.
 * Later steps use ids read from earlier state, such as the shirt's size-30 variant and the kit.
 * The final stock, stock value and monthly report checks depend on the delivery costs and on the
 * two kits charged.
 */
package online.renlenex.app.feature.store

import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import online.renlenex.app.core.util.currentAcademicYear
import online.renlenex.app.testing.StandIn
import online.renlenex.app.testing.await
import online.renlenex.app.testing.signIn
import online.renlenex.app.testing.startApp
import org.junit.jupiter.api.extension.RegisterExtension
import org.koin.core.Koin
import org.koin.core.context.stopKoin
import org.koin.core.parameter.parametersOf

/** The school store through its view models, against the server stand-in. */
class StoreJobsTest {
    companion object {
        /**
         * As a static field registered with RegisterExtension, one StandIn is shared by every test
         * in the class, so each test registers its own school.
         */
        @JvmField @RegisterExtension val standIn = StandIn()
    }

    private lateinit var app: Koin

    /**
     * A fresh Koin app is started before each test and the global Koin context is stopped after
     * it, so view models and repositories never carry over between tests.
     */
    @BeforeTest fun start() { app = startApp() }
    @AfterTest fun stop() = stopKoin()

    @Test
    fun `items and a kit, a delivery, the kit issued to a class, then stock and sales`() = runBlocking {
        val school = standIn.registerSchool("office@store.test")
        // Posts raw JSON with the school's token and returns the numeric id from the response,
        // which later JSON bodies embed.
        fun post(path: String, json: String) = standIn.post(path, json, school.accessToken).getValue("id").jsonPrimitive.long
        val year = currentAcademicYear()
        val five = post("classes", """{"name":"Class 5","section":"A","academicYear":"$year"}""")
        val meena = post("students", """{"person":{"firstName":"Meena"},"enrollment":{"classId":$five,"academicYear":"$year"}}""")
        val arjun = post("students", """{"person":{"firstName":"Arjun"},"enrollment":{"classId":$five,"academicYear":"$year"}}""")
        app.signIn(school.email)

        // Two items: a shirt in two sizes and a notebook. An item needs a name first.
        val form = app.get<StoreItemFormViewModel>()
        // Start with null and an empty list opens a form with no item behind it; the same call at
        // the notebook resets the fields the shirt set.
        form.onIntent(ItemFormIntent.Start(null, emptyList()))
        form.onIntent(ItemFormIntent.Price("350"))
        form.onIntent(ItemFormIntent.Save)
        // Only a price was entered, so Save reports the missing name as a state error rather than
        // emitting an effect.
        assertEquals("Give the item a name", form.state.await { it.error != null }.error)
        form.onIntent(ItemFormIntent.Name("School shirt"))
        form.onIntent(ItemFormIntent.HasSizes(true))
        form.onIntent(ItemFormIntent.SizeLabel(0, "30"))
        form.onIntent(ItemFormIntent.AddSize)
        form.onIntent(ItemFormIntent.SizeLabel(1, "32"))
        form.onIntent(ItemFormIntent.Save)
        assertEquals(StoreSheetEffect.Done("School shirt added to the store"), form.effects.await())
        form.onIntent(ItemFormIntent.Start(null, emptyList()))
        form.onIntent(ItemFormIntent.Name("Notebook"))
        form.onIntent(ItemFormIntent.Price("40"))
        form.onIntent(ItemFormIntent.Save)
        assertEquals(StoreSheetEffect.Done("Notebook added to the store"), form.effects.await())

        val items = app.get<StoreItemsViewModel>()
        // Waiting for both items and for loading to finish avoids reading a half-filled list; the
        // list comes back with the notebook first, and the destructuring relies on that order.
        val (notebook, shirt) = items.state.await { it.items.size == 2 && !it.loading }.items
        // The first variant is the size labelled "30", entered at index 0 before AddSize made room
        // for "32".
        val (size30, _) = shirt.variants

        // The Class 5 kit: a shirt and four notebooks.
        val kitForm = app.get<StoreKitFormViewModel>()
        kitForm.onIntent(KitFormIntent.Start(null))
        // The kit form loads classes asynchronously, so ToggleClass(five) would have nothing to
        // match until this wait is over.
        kitForm.state.await { !it.loading && it.classes.isNotEmpty() }
        kitForm.onIntent(KitFormIntent.Name("Class 5 kit"))
        kitForm.onIntent(KitFormIntent.AddItem(shirt.id))
        kitForm.onIntent(KitFormIntent.AddItem(notebook.id))
        kitForm.onIntent(KitFormIntent.LineQty(notebook.id, 4))
        kitForm.onIntent(KitFormIntent.SetPrice("500"))
        kitForm.onIntent(KitFormIntent.ToggleClass(five))
        kitForm.onIntent(KitFormIntent.Save)
        assertEquals(StoreSheetEffect.Done("Class 5 kit saved"), kitForm.effects.await())
        val kit = app.get<StoreKitsViewModel>().state.await { it.kits.isNotEmpty() }.kits.single()
        // The price entered as "500" comes back from the server formatted to two decimals.
        assertEquals("500.00", kit.price)

        // A delivery with costs: ten size-30 shirts and fifty notebooks.
        val receive = app.get<StoreReceiveViewModel>()
        // Starting with the size-30 variant id fills the first receipt line with that variant, so
        // only its quantity and cost are set below.
        receive.onIntent(ReceiveIntent.Start(size30.id))
        receive.state.await { !it.loading }
        receive.onIntent(ReceiveIntent.Supplier("Rao Traders"))
        receive.onIntent(ReceiveIntent.LineQty(0, "10"))
        receive.onIntent(ReceiveIntent.LineCost(0, "200"))
        receive.onIntent(ReceiveIntent.AddLine)
        // The added line at index 1 needs its variant chosen; the notebook has no sizes, so it has
        // exactly one variant.
        receive.onIntent(ReceiveIntent.LineVariant(1, notebook.variants.single().id))
        receive.onIntent(ReceiveIntent.LineQty(1, "50"))
        receive.onIntent(ReceiveIntent.LineCost(1, "25"))
        receive.onIntent(ReceiveIntent.Save)
        // The message counts pieces across all lines: 10 shirts + 50 notebooks = 60.
        assertEquals(StoreSheetEffect.Done("60 pieces added to stock"), receive.effects.await())

        // The kit to the class: both children are ticked, and each needs a shirt size first.
        val issue = app.get<StoreIssueViewModel> { parametersOf(kit.id) }
        // The preview ticks every enrolled child by default, so both Meena and Arjun are in the
        // set without any intent.
        val preview = issue.state.await { it.preview != null && !it.loading }
        assertEquals(setOf(meena, arjun), preview.ticked)
        issue.onIntent(StoreIssueIntent.Charge)
        // A kit holding a sized item cannot be charged until each ticked child has a size chosen;
        // here both lack one.
        assertEquals(StoreIssueEffect.Message("2 children need a size first"), issue.effects.await())
        listOf(meena, arjun).forEach { issue.onIntent(StoreIssueIntent.Size(it, shirt.id, size30.id)) }
        issue.onIntent(StoreIssueIntent.Charge)
        assertEquals(StoreIssueEffect.Done("Class 5 kit charged to 2 children"), issue.effects.await())
        // After charging, each child is marked as already bought and the ticked set empties, so
        // the kit cannot be charged to them twice.
        assertEquals(emptySet(), issue.state.await { !it.saving && !it.loading && it.preview!!.students.all { s -> s.alreadyBought } }.ticked)

        // Stock after the handout, and the month's sales with their profit; the takings are what the kits were charged at.
        val stock = items.state.await { it.items.firstOrNull { i -> i.id == shirt.id }?.stockQty == 8 }.items
        assertEquals(listOf(42, 8), stock.map { it.stockQty })
        // The shirt's value counts its costed size; size 32, never delivered, holds nothing.
        assertEquals(listOf("1050.00", "1600.00"), stock.map { it.stockValue })
        val report = app.get<StoreReportViewModel>().state.await { it.report != null && !it.loading }.report!!
        assertEquals(listOf("School shirt" to 2, "Notebook" to 8), report.rows.map { it.itemName to it.netQty })
        // Takings are 2 kits × 500 = 1000.00. Cost is 2 shirts × 200 + 8 notebooks × 25 = 600.00,
        // so profit is 1000 − 600 = 400.00.
        assertEquals(Triple("1000.00", "600.00", "400.00"), Triple(report.takings, report.cost, report.profit))
    }
}
