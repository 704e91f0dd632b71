package online.renlenex.app.feature.students.detail

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import online.renlenex.app.core.mvi.MviViewModel
import online.renlenex.app.core.session.DataChanges
import online.renlenex.app.domain.repository.AttendanceRepository
import online.renlenex.app.domain.repository.AuthRepository
import online.renlenex.app.domain.repository.CampusRepository
import online.renlenex.app.domain.repository.CertificateRepository
import online.renlenex.app.domain.repository.ExamRepository
import online.renlenex.app.domain.repository.FeeRepository
import online.renlenex.app.domain.repository.IdCardRepository
import online.renlenex.app.domain.repository.NotificationRepository
import online.renlenex.app.domain.repository.ParentRepository
import online.renlenex.app.domain.repository.PromotionRepository
import online.renlenex.app.domain.repository.StudentRepository
import online.renlenex.app.domain.repository.TransportRepository
import online.renlenex.app.domain.repository.UploadRepository

/**
 * Student detail screen. Loads the student on start and reloads when shared student,
 * certificate or transport data changes.
 */
class StudentDetailViewModel(
    studentId: Long,
    private val studentRepository: StudentRepository,
    private val feeRepository: FeeRepository,
    private val campusRepository: CampusRepository,
    private val authRepository: AuthRepository,
    private val dataChanges: DataChanges,
    private val notificationRepository: NotificationRepository,
    private val promotionRepository: PromotionRepository,
    private val attendanceRepository: AttendanceRepository,
    private val certificateRepository: CertificateRepository,
    private val parentRepository: ParentRepository,
    private val idCardRepository: IdCardRepository,
    private val examRepository: ExamRepository,
    private val transportRepository: TransportRepository,
    private val uploadRepository: UploadRepository,
) : MviViewModel<StudentDetailState, StudentDetailIntent, StudentDetailEffect>(StudentDetailState()) {
    /**
     * The id is fixed for the view model's life, and every reload uses it.
     */
    private val studentId: Long = studentId

    init {
        // Loading is set before the first Load is sent, so the screen starts in a loading state
        // with any earlier error cleared.
        setState { copy(loading = true, error = null) }
        onIntent(StudentDetailIntent.Load)
        // Refetch the detail when another screen changes shared student data.
        viewModelScope.launch {
            // Every emission sends a new Load, and the collectors stop only when viewModelScope is
            // cancelled as the view model is cleared.
            dataChanges.studentsChanged.collect { onIntent(StudentDetailIntent.Load) }
        }
        // Certificate changes refetch the whole detail, not just a certificate section.
        viewModelScope.launch {
            dataChanges.certificatesChanged.collect {
                onIntent(StudentDetailIntent.Load)
            }
        }
        // Transport changes refresh only the transport panels and leave the rest of the loaded
        // detail as it is.
        viewModelScope.launch {
            dataChanges.transportChanged.collect {
                loadTransportPanels()
            }
        }
    }

    private companion object {
        const val CERTIFICATE_LIMIT = 50
    }
}
