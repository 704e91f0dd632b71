package online.renlenex.app.feature.staff.detail

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import online.renlenex.app.core.util.isoToDisplayDate
import online.renlenex.app.domain.model.AttendanceSummary
import online.renlenex.app.domain.model.Certificate
import online.renlenex.app.domain.model.CertificateSnapshot
import online.renlenex.app.domain.model.EmployeeDetail
import online.renlenex.app.domain.model.EmployeeLogin
import online.renlenex.app.domain.model.Person
import online.renlenex.app.feature.students.detail.DetailSection
import online.renlenex.app.theme.AppTheme
import online.renlenex.app.theme.extendedColors
import online.renlenex.app.ui.component.AppFlatCard

/* ────────────────────────────── Documents ────────────────────────────── */

@Composable
private fun DocsTab(
    state: StaffDetailState,
    onIntent: (StaffDetailIntent) -> Unit,
    onIssueCertificate: () -> Unit,
) {
    val scheme = MaterialTheme.colorScheme
    val tints = MaterialTheme.extendedColors.tints
    Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
        // The certificates section is only shown to users allowed to see certificates.
        if (state.canViewCertificates) {
            DetailSection(
                title = "Certificates",
                action = "Issue new" to onIssueCertificate,
            ) {
                // An empty list shows a placeholder, so the section never renders as a bare title.
                if (state.certificates.isEmpty()) {
                    EmptyBlock("No certificates yet")
                } else {
                    state.certificates.forEachIndexed { index, c ->
                        CertificateRow(
                            cert = c,
                            accent = scheme.primary,
                            canDownload = state.isDowngraded,
                            onDownload = { onIntent(StaffDetailIntent.DownloadCertificate(it)) },
                        )
                        // Dividers go only between rows, so three certificates get two dividers
                        // and a single certificate gets none.
                        if (index < state.certificates.lastIndex) HorizontalDivider(color = scheme.outline)
                    }
                }
            }
        }
        // This card is shown to every user, whatever the certificate permissions, and it always
        // shows the empty placeholder.
        AppFlatCard(Modifier.fillMaxWidth()) {
            Text("Documents", color = MaterialTheme.colorScheme.onSurfaceVariant)
            EmptyBlock("No documents uploaded")
        }
    }
}

/**
 * Trims the value and returns null for null, empty or whitespace-only input, so callers can treat
 * all three alike; "  B.Ed " becomes "B.Ed".
 */
private fun nonBlank(value: String?): String? = value?.trim()?.takeIf { it.isNotEmpty() }

/**
 * Uses the formatted date when isoToDisplayDate can read the input, and otherwise the trimmed raw
 * text, so an unexpected format still shows rather than vanishing. Null or blank input gives null.
 */
private fun displayDate(isoDate: String?): String? =
    isoToDisplayDate(isoDate) ?: nonBlank(isoDate)

/**
 * Lowercases everything, then capitalises only the first character: "TEACHER" gives "Teacher" and
 * "FULL_TIME" gives "Full_time". Empty input stays empty.
 */
private fun titleCase(text: String): String =
    text.lowercase().replaceFirstChar { it.uppercaseChar() }

/* ────────────────────────────── Previews ────────────────────────────── */

// Sample data for the previews.

fun sampleStaffDetail(): EmployeeDetail = EmployeeDetail(
    id = 1L,
    personId = 1L,
    employeeId = "EMP-1-00001",
    role = "TEACHER",
    dateOfJoining = "2024-06-01",
    employmentStatus = "ACTIVE",
    qualification = "B.Ed, M.Sc Mathematics",
    department = "Arjun Mehta",
    totalExperience = "8 years",
    salary = "48000.00",
    subjects = listOf("Mathematics", "Physics", "Science"),
    person = Person(
        firstName = "Neha",
        lastName = "Kapoor",
        dob = "1988-03-22",
        gender = "FEMALE",
        email = "neha.kapoor@school.example",
        phoneNumber = "+91 90000 00000",
        address = "10, Sample Street, Example Town, 100001",
    ),
    login = EmployeeLogin(userId = 7L, email = "neha.k@school.example", role = "TEACHER", active = true),
)

/**
 * All three certificate permissions are granted so the certificates section appears in the
 * previews.
 */
fun sampleStaffDetailState(): StaffDetailState = StaffDetailState(
    isLoading = false,
    employee = sampleStaffDetail(),
    attendance = AttendanceSummary(
        from = "2026-10-01",
        to = "2026-10-10",
        presentDays = 7,
        absentDays = 0,
        lateDays = 1,
        leaveDays = 0,
        holidayDays = 0,
        totalWorkingDays = 8,
        attendancePercentage = "95.0",
        recentRecords = emptyList(),
    ),
    certificates = listOf(
        Certificate(
            id = 1L,
            certificateNumber = "EC/2026-27/0004",
            type = "EXPERIENCE",
            typeDisplayName = "Experience Certificate",
            issuedByUserId = 1L,
            issuedByEmail = null,
            schoolId = 1L,
            schoolName = "Ritu Bansal",
            academicYear = "2026-27",
            issuedDate = "25 Jul 2026",
            previewUrl = null,
            pdfUrl = null,
            verifyUrl = null,
            revokedAt = null,
            isRevoked = false,
            snapshot = CertificateSnapshot(
                certificateNumber = "EC/2026-27/0004",
                typeDisplayName = "Experience Certificate",
                issuedDate = "25 Jul 2026",
                academicYear = "2026-27",
                schoolLogo = null,
                schoolName = "Springfield High",
                headName = "Ritu Bansal",
                headSignature = null,
                body = "This is to certify that Ritu Bansal served Springfield High as a Teacher.",
                fieldVisibility = emptyList(),
                placeholders = null,
                isRevoked = false,
            ),
        ),
    ),
    canViewCertificates = true,
    canManageCertificates = true,
    canIssueCertificates = true,
)

/**
 * The same sample state is rendered at a narrow width, a wide width and in dark theme, so every
 * layout shows the same data.
 */
@Preview(widthDp = 400, heightDp = 900)
@Composable
private fun EmployeeDetailPreview() {
    AppTheme(darkTheme = false) { StaffDetailScreen(state = sampleStaffDetailState(), onIntent = {}) }
}

@Preview(widthDp = 1000, heightDp = 800)
@Composable
private fun EmployeeDetailWidePreview() {
    AppTheme(darkTheme = false) { StaffDetailScreen(state = sampleStaffDetailState(), onIntent = {}) }
}

@Preview(widthDp = 400, heightDp = 900)
@Composable
private fun EmployeeDetailDarkPreview() {
    AppTheme(darkTheme = true) { StaffDetailScreen(state = sampleStaffDetailState(), onIntent = {}) }
}
