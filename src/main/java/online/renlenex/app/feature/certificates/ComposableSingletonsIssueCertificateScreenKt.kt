/*
 * Holds the composable lambdas for the issue-certificate screen: one shimmer placeholder row and a
 * set of sample states for previews. Each preview lambda builds a state from formState() or
 * tcState(), adjusts it with copy, and passes it to IssueCertificateContent with two empty
 * callbacks and its own SnackbarHostState. The lambdas share no state with one another, so one
 * sample can change without touching the rest. Because each is a var, any of them can be replaced
 * at runtime.
 */
package online.renlenex.app.feature.certificates

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import online.renlenex.app.domain.model.Certificate
import online.renlenex.app.domain.model.CertificatePreview
import online.renlenex.app.domain.model.CertificateSubject
import online.renlenex.app.domain.model.EmployeeSummary
import online.renlenex.app.domain.model.StudentSummary
import online.renlenex.app.ui.component.shimmer

/**
 * Shared composable lambdas for the issue-certificate screen: a loading placeholder
 * and the sample states rendered by its previews.
 */
internal object ComposableSingletonsIssueCertificateScreenKt {
  /**
   * Student search sample with the query "ash", searching false, both selected ids null and one
   * matching student in the results. The single StudentSummary carries a zero balance as the
   * string "0.00" and a null phone. The SnackbarHostState is wrapped in remember so the same host
   * survives recomposition of this lambda.
   */
  internal var studentSearchResultsPreview: @Composable () -> Unit = {
    val form = formState().copy(
      searching = false,
      studentId = null,
      employeeId = null,
      studentQuery = "ash",
      studentResults = listOf(StudentSummary(
        id = 1L,
        admissionNo = "ADM-1-00031",
        firstName = "Asha",
        lastName = "Verma",
        status = "ACTIVE",
        balance = "0.00",
        phone = null,
        className = "Class 8",
        classSection = "A",
      )),
    )

    IssueCertificateContent(
      form,
      {},
      {},
      remember { SnackbarHostState() },
    )
  }

  /**
   * Renders formState() unchanged, which shows the screen's starting form with no copy overrides
   * applied.
   */
  internal var defaultFormPreview: @Composable () -> Unit = {
    val form = formState()

    IssueCertificateContent(
      form,
      {},
      {},
      remember { SnackbarHostState() },
    )
  }

  /**
   * Builds exactly the same state as defaultFormPreview, so both lambdas render the same screen.
   */
  internal var secondDefaultFormPreview: @Composable () -> Unit = {
    val form = formState()

    IssueCertificateContent(
      form,
      {},
      {},
      remember { SnackbarHostState() },
    )
  }

  // Loading placeholder row
  internal var loadingPlaceholderRow: @Composable () -> Unit = {
    Box(Modifier.fillMaxWidth().height(64.dp).shimmer(RoundedCornerShape(18.dp)))
  }

  /**
   * Transfer form whose dues block issuing: duesBlocked is true with a balance of "5000.00", and
   * canOverrideDues is false, so the sample has no override permission.
   */
  internal var transferDuesBlockedPreview: @Composable () -> Unit = {
    val tf = tcState()

    IssueCertificateContent(
      tf.copy(canOverrideDues = false, duesBalance = "5000.00", duesBlocked = true),
      {},
      {},
      remember { SnackbarHostState() },
    )
  }

  /**
   * Differs from transferDuesBlockedPreview only in canOverrideDues being true, which pairs the
   * same blocked "5000.00" balance with permission to override it.
   */
  internal var transferDuesOverridePreview: @Composable () -> Unit = {
    val tf = tcState()

    IssueCertificateContent(
      tf.copy(canOverrideDues = true, duesBalance = "5000.00", duesBlocked = true),
      {},
      {},
      remember { SnackbarHostState() },
    )
  }

  /**
   * Repeats transferDuesOverridePreview field for field, rendering the same
   * blocked-but-overridable transfer state.
   */
  internal var secondTransferDuesOverridePreview: @Composable () -> Unit = {
    val tf = tcState()

    IssueCertificateContent(
      tf.copy(canOverrideDues = true, duesBalance = "5000.00", duesBlocked = true),
      {},
      {},
      remember { SnackbarHostState() },
    )
  }

  /**
   * Renders tcState() as it stands, so the transfer form is shown with none of the dues fields
   * overridden.
   */
  internal var transferFormPreview: @Composable () -> Unit = {
    val tf = tcState()

    IssueCertificateContent(
      tf,
      {},
      {},
      remember { SnackbarHostState() },
    )
  }

  /**
   * Moves the base form to IssueStage.Issued and fills issued with previewCertificate(), rendering
   * the result shown after issuing.
   */
  internal var issuedPreview: @Composable () -> Unit = {
    val form = formState().copy(stage = IssueStage.Issued,
        issued = previewCertificate())

    IssueCertificateContent(
      form,
      {},
      {},
      remember { SnackbarHostState() },
    )
  }

  /**
   * Builds the same Issued state as issuedPreview.
   */
  internal var secondIssuedPreview: @Composable () -> Unit = {
    val form = formState().copy(stage = IssueStage.Issued,
        issued = previewCertificate())

    IssueCertificateContent(
      form,
      {},
      {},
      remember { SnackbarHostState() },
    )
  }

  /**
   * Preview stage sample. CertificatePreview is built positionally from a certificate number, the
   * snapshot of previewCertificate() and a bare HTML document, so the preview content holds no
   * markup.
   */
  internal var previewStagePreview: @Composable () -> Unit = {
    val form = formState().copy(stage = IssueStage.Preview,
        preview = CertificatePreview(
      "BC/2026-27/0043",
      previewCertificate().snapshot,
      "<html></html>",
    ),)

    IssueCertificateContent(
      form,
      {},
      {},
      remember { SnackbarHostState() },
    )
  }

  /**
   * Identical to previewStagePreview: same number, snapshot and HTML.
   */
  internal var secondPreviewStagePreview: @Composable () -> Unit = {
    val form = formState().copy(stage = IssueStage.Preview,
        preview = CertificatePreview(
      "BC/2026-27/0043",
      previewCertificate().snapshot,
      "<html></html>",
    ),)

    IssueCertificateContent(
      form,
      {},
      {},
      remember { SnackbarHostState() },
    )
  }

  /**
   * A third copy of the preview-stage state, matching previewStagePreview exactly.
   */
  internal var thirdPreviewStagePreview: @Composable () -> Unit = {
    val form = formState().copy(stage = IssueStage.Preview,
        preview = CertificatePreview(
      "BC/2026-27/0043",
      previewCertificate().snapshot,
      "<html></html>",
    ),)

    IssueCertificateContent(
      form,
      {},
      {},
      remember { SnackbarHostState() },
    )
  }

  /**
   * Switches the form to an EXPERIENCE certificate for CertificateSubject.EMPLOYEE and supplies
   * one EmployeeSummary as the search result. As in the student sample, the query text "me" goes
   * into studentQuery, searching is false, both selected ids are null and conductRemarks is
   * cleared.
   */
  internal var employeeSearchPreview: @Composable () -> Unit = {
    val form = formState().copy(selectedType = "EXPERIENCE",
        subject = CertificateSubject.EMPLOYEE,
        employeeResults = listOf(EmployeeSummary(
        id = 1L,
        teacherId = 1L,
        employeeNo = "EMP-1-00007",
        firstName = "Meera",
        lastName = "Iyer",
        designation = "Teacher",
        status = "ACTIVE",
        phone = null,
        photoUrl = null,
        subjects = listOf("Mathematics"),
      )),
        searching = false,
        studentId = null,
        employeeId = null,
        studentQuery = "me",
        conductRemarks = "")

    IssueCertificateContent(
      form,
      {},
      {},
      remember { SnackbarHostState() },
    )
  }

  /**
   * Issued transfer certificate that is not revoked and has no validUntil. It reuses
   * previewCertificate().snapshot so the issued view shows the same data as the preview.
   */
  internal var issuedTransferPreview: @Composable () -> Unit = {
    val tf = tcState()

    IssueCertificateContent(
      tf.copy(stage = IssueStage.Issued, issued = Certificate(
        id = 2L,
        certificateNo = "TC/2026-27/0007",
        type = "TRANSFER",
        typeLabel = "Transfer Certificate",
        personId = 1L,
        studentId = 1L,
        employeeId = null,
        subjectName = "Asha Verma",
        academicYear = "2026-27",
        issuedOn = "25 Jul 2026",
        purpose = null,
        reissueOfId = null,
        cancelledAt = null,
        cancelReason = null,
        isCancelled = false,
        snapshot = previewCertificate().snapshot,
      )),
      {},
      {},
      remember { SnackbarHostState() },
    )
  }
}
