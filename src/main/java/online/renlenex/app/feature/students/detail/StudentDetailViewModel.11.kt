package online.renlenex.app.feature.students.detail

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid
import online.renlenex.app.core.mvi.MviViewModel
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.repository.AuthRepository
import online.renlenex.app.domain.repository.ParentRepository

/**
 * Screen state for one student's detail view. The permission flags are read once, at construction,
 * so later changes to the current user do not update them.
 */
@OptIn(ExperimentalUuidApi::class)
class StudentDetailViewModel(
    private val authRepository: AuthRepository,
    private val parentRepository: ParentRepository,
) : MviViewModel<StudentDetailState, StudentDetailIntent, StudentDetailEffect>(
    initialState = StudentDetailState(),
) {

    private companion object {}

    init {
        // Each permission is read from the current user; a signed-out user gets none.
        setState {
            copy(
                canViewLedger = authRepository.currentUser()?.can("VIEW_LEDGER") ?: false,
                canMessageParents = authRepository.currentUser()?.can("MESSAGE_PARENTS") ?: false,
                canConfigureFees = authRepository.currentUser()?.can("CONFIGURE_FEES") ?: false,
                canViewTransport = authRepository.currentUser()?.can("VIEW_TRANSPORT") ?: false,
                canManageLibrary = authRepository.currentUser()?.can("MANAGE_LIBRARY") ?: false,
                canManageTransport = authRepository.currentUser()?.can("MANAGE_TRANSPORT") ?: false,
                canEditStudent = authRepository.currentUser()?.can("CREATE_EDIT_STUDENTS") ?: false,
                canEditDocuments = authRepository.currentUser()?.can("UPDATE_STUDENT_DOCUMENTS") ?: false,
                canSendSms = authRepository.currentUser()?.can("SEND_ALERTS") ?: false,
            )
        }
    }

    override fun onIntent(intent: StudentDetailIntent) {
        when (intent) {
            is StudentDetailIntent.Refresh -> load()
            is StudentDetailIntent.Back -> {
                // Tab jobs are cancelled before the back effect is sent, so they stop before the
                // screen is left.
                cancelTabJobs()
                setEffect(StudentDetailEffect.NavigateBack)
            }
            is StudentDetailIntent.InitializeTransport -> initializeTransport()
            is StudentDetailIntent.ApplyStopClicked -> applyStop()
            StudentDetailIntent.ClearStopClicked -> clearStop()
            is StudentDetailIntent.SelectBooksClicked -> selectBooks()
            is StudentDetailIntent.ReturnBookClicked -> returnBook(intent.bookIssueId)
            is StudentDetailIntent.HostelFeePaymentModeChanged -> hostelFeePaymentMode(intent.mode)
            is StudentDetailIntent.OpenInvoiceSelected -> openInvoiceSelected()
            is StudentDetailIntent.PayInvoiceViaUpiRequested -> payInvoiceViaUpi(intent.invoiceId)
            is StudentDetailIntent.PayHostelRentViaUpiRequested -> payHostelRentViaUpi()
            is StudentDetailIntent.HostelRentRecordCashClicked -> hostelRentRecordCash()
            StudentDetailIntent.PayHostelFeeRequested -> openPayHostelFee()
            is StudentDetailIntent.PayHostelFeeConfirmed -> payHostelFeeConfirmed(intent.amount)
            is StudentDetailIntent.CollectInvoiceFeeRequested -> collectInvoiceFee(intent.invoiceId)
            StudentDetailIntent.ReloadLibrary -> loadLibrary()
            StudentDetailIntent.ReloadTransport -> loadTransport()

            StudentDetailIntent.PayBalanceClicked ->
                setState {
                    // Each opened payment form gets a fresh idempotency key. Resubmitting the same
                    // form reuses its key, while reopening the form makes a new one. The
                    // outstanding amount is a snapshot of the balance and is null if no balance is
                    // loaded.
                    copy(
                        paymentForm = PaymentForm(
                            idempotencyKey = Uuid.random().toString(),
                            outstanding = balance?.balance,
                        ),
                    )
                }
            is StudentDetailIntent.PaymentAmountChanged ->
                setState {
                    // Editing the amount clears both the general and the amount error. With no
                    // form open, paymentForm stays null and the edit is ignored.
                    copy(
                        paymentForm = paymentForm?.copy(
                            amount = intent.value,
                            error = null,
                            amountError = null,
                        ),
                    )
                }
            is StudentDetailIntent.PaymentModeChanged ->
                setState {
                    copy(paymentForm = paymentForm?.copy(method = intent.mode))
                }
            StudentDetailIntent.PaymentConfirmDismissed ->
                setState {
                    // This only leaves the confirm step. The amount, method and key are kept.
                    copy(paymentForm = paymentForm?.copy(confirming = false))
                }
            StudentDetailIntent.RecordPaymentConfirmed -> submitPayment()
            // Dismissing drops the whole form, including its idempotency key.
            StudentDetailIntent.PayBalanceDismissed ->
                setState { copy(paymentForm = null) }
            StudentDetailIntent.PaymentReceiptDismissed ->
                setState { copy(paymentReceipt = null) }

            StudentDetailIntent.RequestConcessionClicked ->
                setState { copy(concessionForm = ConcessionForm()) }
            is StudentDetailIntent.ConcessionAmountChanged ->
                setState {
                    copy(
                        concessionForm = concessionForm?.copy(
                            amount = intent.value,
                            amountError = null,
                            error = null,
                        ),
                    )
                }
            is StudentDetailIntent.ConcessionReasonChanged ->
                setState {
                    copy(concessionForm = concessionForm?.copy(reason = intent.value))
                }
            StudentDetailIntent.RequestConcessionSubmitted -> submitConcession()
            StudentDetailIntent.RequestConcessionDismissed ->
                setState { copy(concessionForm = null) }

            is StudentDetailIntent.IssueClaimCodeRequested -> issueClaimCode(intent.guardianId)
            StudentDetailIntent.IssueClaimCodeDismissed ->
                setState { copy(issuedClaimCode = null) }

            StudentDetailIntent.ShowPermissionsDialogRequested ->
                setState { copy(showPermissionsDialog = true) }
            StudentDetailIntent.HidePermissionsDialogRequested ->
                setState { copy(showPermissionsDialog = false) }

            StudentDetailIntent.DismissInvoiceDetail ->
                setState { copy(selectedInvoiceId = null) }

            is StudentDetailIntent.CancelInvoiceClicked ->
                setState { copy(cancellingInvoice = intent.entry) }
            StudentDetailIntent.CancelInvoiceConfirmed -> submitCancelInvoice()
            StudentDetailIntent.CancelInvoiceDismissed ->
                setState { copy(cancellingInvoice = null) }

            StudentDetailIntent.SendReminderClicked -> sendReminder()

            is StudentDetailIntent.DiscountLabelChanged ->
                setState {
                    copy(
                        discountForm = discountForm?.copy(
                            label = intent.value,
                            labelError = null,
                            error = null,
                        ),
                    )
                }
            is StudentDetailIntent.DiscountAmountChanged ->
                setState {
                    // Unlike a label change, this leaves labelError in place.
                    copy(discountForm = discountForm?.copy(amount = intent.value, error = null))
                }
            StudentDetailIntent.AddDiscountSubmitted -> submitDiscount()
            StudentDetailIntent.AddDiscountDismissed ->
                setState { copy(discountForm = null) }

            is StudentDetailIntent.MediaUploadRequested -> uploadMedia(intent.files)
            is StudentDetailIntent.MediaDeleteRequested -> deleteMedia(intent.rowId)
            StudentDetailIntent.RequestGoLive -> goLive()
            StudentDetailIntent.RequestMakeComplete -> makeComplete()

            StudentDetailIntent.EditClicked -> setEffect(StudentDetailEffect.OpenEdit(args.studentId))
            StudentDetailIntent.EditDocumentsClicked ->
                setEffect(StudentDetailEffect.OpenEditDocuments(args.studentId))

            StudentDetailIntent.LoginClicked -> generateLogin()

            is StudentDetailIntent.EligibilityResetIncompleteChanged ->
                setState {
                    copy(eligibilityResetIncomplete = intent.checked)
                }

            StudentDetailIntent.EligibilityModalClear -> setState {
                // The preview and its error are cleared together so the modal never shows one
                // without the other.
                copy(eligibilityAddonResetPreview = null, eligibilityAddonResetError = null)
            }
            is StudentDetailIntent.ProgressionAddonToggled -> setState {
                val t = intent.targetAddonId
                copy(
                    progressionAddonIds = if (t in progressionAddonIds) {
                        progressionAddonIds.minus(t)
                    } else {
                        progressionAddonIds.plus(t)
                    },
                    progressionError = null,
                )
            }
            is StudentDetailIntent.ProgressionAddonsSelectAll -> setState {
                // Select all replaces the selection with exactly the current candidates. Earlier
                // picks that are no longer candidates are dropped.
                copy(
                    progressionAddonIds = progressionCandidateOptions.map { it.addonId }.toSet(),
                    progressionError = null,
                )
            }
            StudentDetailIntent.ProgressionAddonsClear -> setState {
                copy(
                    progressionAddonIds = emptySet(),
                    progressionError = null,
                )
            }
            is StudentDetailIntent.ProgressionNewAddonGroupIdChanged -> setState {
                copy(progressionNewAddonGroupId = intent.value, progressionError = null)
            }
            StudentDetailIntent.ProgressionResetAddonsOnMoveChanged -> setState {
                // The preview and its error were built for the previous setting, so both are
                // cleared when it flips.
                copy(
                    progressionResetAddonsOnMove = !progressionResetAddonsOnMove,
                    progressionAddonResetPreview = null,
                    progressionAddonResetError = null,
                )
            }
            StudentDetailIntent.PromoteClicked -> setState {
                // Here the intent only clears the previous eligibility error.
                copy(eligibilityError = null)
            }
        }
    }

    // Opens the claim-code dialog with the guardian's name, then fills in the issued code or the error.
    private fun issueClaimCode(guardianId: Long) {
        // The name is first and last name joined by a space, with nulls dropped. A guardian with
        // only a first name gets just that name and no trailing space. An unknown guardian id, or
        // no student loaded, gives an empty name.
        val name = currentState.student?.guardians
            ?.firstOrNull { it.id == guardianId }
            ?.person
            ?.let { listOfNotNull(it.firstName, it.lastName).joinToString(" ").trim() }
            ?: ""
        // The dialog opens in a loading state before the request starts, so it shows at once.
        setState { copy(issuedClaimCode = IssuedClaimCode(guardianName = name, loading = true)) }
        viewModelScope.launch {
            when (val result = parentRepository.issueClaimCode(guardianId)) {
                is AppResult.Success -> setState {
                    copy(
                        issuedClaimCode = issuedClaimCode?.copy(
                            code = result.data,
                            loading = false,
                        ),
                    )
                }
                is AppResult.Failure -> setState {
                    copy(
                        issuedClaimCode = issuedClaimCode?.copy(
                            loading = false,
                            error = result.error.message,
                        ),
                    )
                }
            }
        }
    }
}
