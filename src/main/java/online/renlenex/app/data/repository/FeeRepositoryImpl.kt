package online.renlenex.app.data.repository

import java.util.concurrent.CancellationException
import online.renlenex.app.data.remote.api.FeesApi
import online.renlenex.app.data.remote.dto.AddChargeRequestDto
import online.renlenex.app.data.remote.dto.ApplyFeeToClassesRequestDto
import online.renlenex.app.data.remote.dto.ApplyFeeToClassesResponseDto
import online.renlenex.app.data.remote.dto.AssignServiceRequestDto
import online.renlenex.app.data.remote.dto.CancelRunRequestDto
import online.renlenex.app.data.remote.dto.CancelRunResponseDto
import online.renlenex.app.data.remote.dto.ChargeItemDto
import online.renlenex.app.data.remote.dto.ChargeLineInputDto
import online.renlenex.app.data.remote.dto.CreateChargeItemDto
import online.renlenex.app.data.remote.dto.CreateConcessionRequestDto
import online.renlenex.app.data.remote.dto.CreateFeeStructureRequestDto
import online.renlenex.app.data.remote.dto.CreateServiceRequestDto
import online.renlenex.app.data.remote.dto.CreateServiceTierRequestDto
import online.renlenex.app.data.remote.dto.CreateStudentDiscountRequestDto
import online.renlenex.app.data.remote.dto.FamilyChargeInputDto
import online.renlenex.app.data.remote.dto.FamilyPaymentLineDto
import online.renlenex.app.data.remote.dto.FamilyPaymentRequestDto
import online.renlenex.app.data.remote.dto.FamilyReceiptResponseDto
import online.renlenex.app.data.remote.dto.FeeHeadInputDto
import online.renlenex.app.data.remote.dto.FeeHeadResponseDto
import online.renlenex.app.data.remote.dto.FeePlanCellInputDto
import online.renlenex.app.data.remote.dto.FeeStructureResponseDto
import online.renlenex.app.data.remote.dto.GenerateAllInvoicesRequestDto
import online.renlenex.app.data.remote.dto.GenerateInvoicesRequestDto
import online.renlenex.app.data.remote.dto.GuardianDuesResponseDto
import online.renlenex.app.data.remote.dto.InvoiceSummaryDto
import online.renlenex.app.data.remote.dto.OptionalServiceResponseDto
import online.renlenex.app.data.remote.dto.PublishInvoicesResponseDto
import online.renlenex.app.data.remote.dto.ReceiptResponseDto
import online.renlenex.app.data.remote.dto.RecordPaymentRequestDto
import online.renlenex.app.data.remote.dto.RemoveFeeFromClassesRequestDto
import online.renlenex.app.data.remote.dto.SaveFeePlanRequestDto
import online.renlenex.app.data.remote.dto.SaveLateFeeRuleRequestDto
import online.renlenex.app.data.remote.dto.ServiceTierResponseDto
import online.renlenex.app.data.remote.dto.StoreKitSizeDto
import online.renlenex.app.data.remote.dto.StudentDiscountResponseDto
import online.renlenex.app.data.remote.dto.StudentServiceResponseDto
import online.renlenex.app.data.remote.dto.UpdateChargeItemDto
import online.renlenex.app.data.remote.toDomainError
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.BillingFrequency
import online.renlenex.app.domain.model.BillingRule
import online.renlenex.app.domain.model.CancelledInvoice
import online.renlenex.app.domain.model.CancelledRun
import online.renlenex.app.domain.model.CancelledRunClass
import online.renlenex.app.domain.model.ChargeItem
import online.renlenex.app.domain.model.ChargeResult
import online.renlenex.app.domain.model.CollectionSummary
import online.renlenex.app.domain.model.DiscountKind
import online.renlenex.app.domain.model.FamilyChildDue
import online.renlenex.app.domain.model.FamilyDues
import online.renlenex.app.domain.model.FamilyReceipt
import online.renlenex.app.domain.model.FamilyReceiptChild
import online.renlenex.app.domain.model.FeeBroadcast
import online.renlenex.app.domain.model.FeeBroadcastResult
import online.renlenex.app.domain.model.FeeHead
import online.renlenex.app.domain.model.FeePlan
import online.renlenex.app.domain.model.FeePlanCell
import online.renlenex.app.domain.model.FeePlanClass
import online.renlenex.app.domain.model.FeePlanSaveResult
import online.renlenex.app.domain.model.FeeRemovalResult
import online.renlenex.app.domain.model.FeeStructure
import online.renlenex.app.domain.model.Invoice
import online.renlenex.app.domain.model.InvoiceRun
import online.renlenex.app.domain.model.InvoiceRunResult
import online.renlenex.app.domain.model.InvoiceStatus
import online.renlenex.app.domain.model.LateFeeRule
import online.renlenex.app.domain.model.NewChargeItem
import online.renlenex.app.domain.model.NewChargeLine
import online.renlenex.app.domain.model.NewConcession
import online.renlenex.app.domain.model.NewFamilyPayment
import online.renlenex.app.domain.model.NewFeeStructure
import online.renlenex.app.domain.model.NewPayment
import online.renlenex.app.domain.model.OptionalService
import online.renlenex.app.domain.model.Paged
import online.renlenex.app.domain.model.PublishClassResult
import online.renlenex.app.domain.model.PublishHeadResult
import online.renlenex.app.domain.model.PublishResult
import online.renlenex.app.domain.model.PublishRun
import online.renlenex.app.domain.model.PublishServiceResult
import online.renlenex.app.domain.model.Receipt
import online.renlenex.app.domain.model.ReceiptFormat
import online.renlenex.app.domain.model.ReceiptLine
import online.renlenex.app.domain.model.ServiceTier
import online.renlenex.app.domain.model.StudentBalance
import online.renlenex.app.domain.model.StudentDiscount
import online.renlenex.app.domain.model.StudentService
import online.renlenex.app.domain.model.WithdrawnRun
import online.renlenex.app.domain.repository.FeeRepository

// Each call goes to the fees API; the mapped result becomes Success, any error other than
// cancellation becomes Failure, and cancellation is rethrown.
class FeeRepositoryImpl(
    private val feesApi: FeesApi,
) : FeeRepository {

    /**
     * Filters by class, with optional academic year and campus passed straight through. The list
     * sits under the response's data field, and each entry, heads included, is converted by
     * toFeeStructure.
     */
    override suspend fun structures(
        classId: Long,
        academicYear: String?,
        campusId: Long?,
    ): AppResult<List<FeeStructure>> = try {
        AppResult.Success(
            feesApi.listStructures(classId, academicYear, campusId).data.map { it.toFeeStructure() },
        )
    } catch (e: CancellationException) {
        // The CancellationException branch must come before the Throwable branch.
        // CancellationException is itself a Throwable, so in the other order cancellation of the
        // calling coroutine would be swallowed and reported as a Failure.
        throw e
    } catch (e: Throwable) {
        AppResult.Failure(e.toDomainError())
    }

    /**
     * The campus comes from the parameter, not from NewFeeStructure, and each head's billing
     * frequency is sent as its value string. The returned structure is read from the server's
     * reply, so its id and heads come from the response rather than the input.
     */
    override suspend fun createStructure(
        structure: NewFeeStructure,
        campusId: Long?,
    ): AppResult<FeeStructure> = try {
        AppResult.Success(
            feesApi.createStructure(
                CreateFeeStructureRequestDto(
                    classId = structure.classId,
                    academicYear = structure.academicYear,
                    campusId = campusId,
                    heads = structure.heads.map { h ->
                        FeeHeadInputDto(
                            name = h.name,
                            amount = h.amount,
                            billingFrequency = h.billingFrequency.value,
                        )
                    },
                ),
            ).toFeeStructure(),
        )
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        AppResult.Failure(e.toDomainError())
    }

    /**
     * Names the fee once for every class in one request. The reply reports how many classes it was
     * applied to and how many were skipped out of totalClasses, and toFeeBroadcastResult copies
     * these field for field.
     */
    override suspend fun applyFeeToAllClasses(
        broadcast: FeeBroadcast,
        campusId: Long?,
    ): AppResult<FeeBroadcastResult> = try {
        AppResult.Success(
            feesApi.applyFeeToClasses(
                ApplyFeeToClassesRequestDto(
                    name = broadcast.name,
                    amount = broadcast.amount,
                    academicYear = broadcast.academicYear,
                    billingFrequency = broadcast.billingFrequency.value,
                    campusId = campusId,
                ),
            ).toFeeBroadcastResult(),
        )
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        AppResult.Failure(e.toDomainError())
    }

    /**
     * Identifies the fee only by name, academic year and optional campus. The reply is mapped
     * inline into FeeRemovalResult, giving the removed count out of totalClasses.
     */
    override suspend fun removeFeeFromAllClasses(
        name: String,
        academicYear: String,
        campusId: Long?,
    ): AppResult<FeeRemovalResult> = try {
        AppResult.Success(
            feesApi.removeFeeFromClasses(
                RemoveFeeFromClassesRequestDto(
                    name = name,
                    academicYear = academicYear,
                    campusId = campusId,
                ),
            ).let {
                FeeRemovalResult(
                    name = it.name,
                    academicYear = it.academicYear,
                    removed = it.removed,
                    totalClasses = it.totalClasses,
                )
            },
        )
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        AppResult.Failure(e.toDomainError())
    }

    // Reads and saves fee plans and previews or publishes invoices, mapping each
    // remote result into a domain result; cancellation is rethrown, any other
    // error becomes a domain error.
    // ── Fee plan ───────────────────────────────────────────────────────────

    override suspend fun plan(academicYear: String, campusId: Long?): AppResult<FeePlan> =
        try {
            // The plan is keyed by academic year and optional campus. The returned FeePlan takes
            // academicYear and campusId from the response rather than from the arguments, and each
            // class's heads go through toFeeHead.
            val r = feesApi.getPlan(academicYear = academicYear, campusId = campusId)
            AppResult.Success(
                FeePlan(
                    academicYear = r.academicYear,
                    campusId = r.campusId,
                    classes = r.classes.map { c ->
                        FeePlanClass(
                            classId = c.classId,
                            className = c.className,
                            section = c.section,
                            heads = c.heads.map { it.toFeeHead() },
                        )
                    },
                ),
            )
        } catch (e: CancellationException) {
            throw e
        } catch (t: Throwable) {
            AppResult.Failure(t.toDomainError())
        }

    override suspend fun savePlan(
        academicYear: String,
        cells: List<FeePlanCell>,
        campusId: Long?,
    ): AppResult<FeePlanSaveResult> =
        try {
            // All cells are sent in one request. The reply only counts the cells the server
            // created, updated and removed, so the saved cells themselves are not returned to the
            // caller.
            val r = feesApi.savePlan(
                SaveFeePlanRequestDto(
                    academicYear = academicYear,
                    campusId = campusId,
                    cells = cells.map {
                        // These arguments are positional, so classId, name, frequency value,
                        // amount and rule value must keep FeePlanCellInputDto's parameter order.
                        // Where neighbouring parameters share a type, swapping them would still
                        // compile.
                        FeePlanCellInputDto(
                            it.classId,
                            it.name,
                            it.billingFrequency.value,
                            it.amount,
                            it.billingRule.value,
                        )
                    },
                ),
            )
            // The three counts are copied by position into FeePlanSaveResult.
            AppResult.Success(FeePlanSaveResult(r.created, r.updated, r.removed))
        } catch (e: CancellationException) {
            throw e
        } catch (t: Throwable) {
            AppResult.Failure(t.toDomainError())
        }

    // ── Bulk publish ───────────────────────────────────────────────────────

    override suspend fun previewInvoices(
        run: PublishRun,
        campusId: Long?,
    ): AppResult<PublishResult> =
        try {
            // Sends the same request as publishInvoices, but to the preview endpoint. Both replies
            // go through toPublishResult, whose dryRun field reports which kind of run the server
            // performed.
            AppResult.Success(feesApi.previewInvoices(run.toDto(campusId)).toPublishResult())
        } catch (e: CancellationException) {
            throw e
        } catch (t: Throwable) {
            AppResult.Failure(t.toDomainError())
        }

    override suspend fun publishInvoices(
        run: PublishRun,
        campusId: Long?,
    ): AppResult<PublishResult> =
        try {
            // Calls generateAllInvoices with the DTO that PublishRun.toDto builds. A preview and a
            // publish made with the same run and campus therefore send identical request bodies.
            AppResult.Success(feesApi.generateAllInvoices(run.toDto(campusId)).toPublishResult())
        } catch (e: CancellationException) {
            throw e
        } catch (t: Throwable) {
            AppResult.Failure(t.toDomainError())
        }

    // Each call rethrows coroutine cancellation and maps any other failure to a domain error.
    override suspend fun lateFeeRule(campusId: Long?): AppResult<LateFeeRule> = try {
        // The rule type arrives as a raw string and is turned into a DiscountKind with fromValue.
        // The enabled flag, grace days and value are copied as they are.
        val it = feesApi.getLateFeeRule(campusId)
        AppResult.Success(
            LateFeeRule(it.enabled, it.graceDays, DiscountKind.fromValue(it.type), it.value),
        )
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        AppResult.Failure(e.toDomainError())
    }

    override suspend fun saveLateFeeRule(
        rule: LateFeeRule,
        campusId: Long?
    ): AppResult<LateFeeRule> = try {
        // A blank value is sent as "0". For example, "" or "   " goes out as "0", while "25" goes
        // out unchanged. The type is sent as its value string.
        val it = feesApi.saveLateFeeRule(
            SaveLateFeeRuleRequestDto(
                enabled = rule.enabled,
                graceDays = rule.graceDays,
                type = rule.type.value,
                value = rule.value.ifBlank { "0" },
                campusId = campusId,
            ),
        )
        // The returned rule is rebuilt from the server's reply rather than from the input rule.
        // The caller therefore sees the values the server sent back, including the "0" that
        // replaced a blank value.
        AppResult.Success(
            LateFeeRule(it.enabled, it.graceDays, DiscountKind.fromValue(it.type), it.value),
        )
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        AppResult.Failure(e.toDomainError())
    }

    override suspend fun invoices(
        classId: Long?,
        studentId: Long?,
        academicYear: String?,
        periodLabel: String?,
        status: InvoiceStatus?,
        page: Int,
        size: Int,
        campusId: Long?,
    ): AppResult<Paged<Invoice>> = try {
        // Every filter is optional and null filters are passed through as null; status is sent as
        // its value string. The Paged result takes page, size and total from the response, not
        // from the page and size arguments.
        feesApi.invoices(
            classId = classId,
            studentId = studentId,
            academicYear = academicYear,
            periodLabel = periodLabel,
            status = status?.value,
            page = page,
            size = size,
            campusId = campusId,
        ).let { p -> AppResult.Success(Paged(p.data.map { it.toInvoice() }, p.page, p.size, p.total)) }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        AppResult.Failure(e.toDomainError())
    }

    override suspend fun invoiceHtml(invoiceId: Long): AppResult<String> = try {
        // Returns the server's HTML for one invoice as a plain string; nothing here parses it.
        AppResult.Success(feesApi.invoiceHtml(invoiceId))
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        AppResult.Failure(e.toDomainError())
    }

    override suspend fun duesHtml(studentId: Long): AppResult<String> = try {
        // Same pattern as invoiceHtml, for one student's dues page, keyed by student id.
        AppResult.Success(feesApi.duesHtml(studentId))
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        AppResult.Failure(e.toDomainError())
    }

    // Each call wraps the remote result in AppResult; cancellation is rethrown,
    // any other failure becomes AppResult.Failure.
    override suspend fun classDuesHtml(classId: Long, campusId: Long?): AppResult<String> = try {
        // Fetches class-wide dues HTML, with the campus passed through even when it is null.
        AppResult.Success(feesApi.classDuesHtml(classId, campusId))
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        AppResult.Failure(e.toDomainError())
    }

    override suspend fun classInvoicesHtml(
        classId: Long,
        periodLabel: String,
        academicYear: String?,
        campusId: Long?,
    ): AppResult<String> = try {
        // The period label is required, while academic year and campus may be null. All four are
        // handed to the API positionally in this order.
        AppResult.Success(feesApi.classInvoicesHtml(classId, periodLabel, academicYear, campusId))
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        AppResult.Failure(e.toDomainError())
    }

    override suspend fun receiptHtml(paymentId: Long, format: ReceiptFormat): AppResult<String> = try {
        // The format is sent as its value string, and the HTML is fetched by the id of a single
        // payment.
        AppResult.Success(feesApi.receiptHtml(paymentId, format.value))
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        AppResult.Failure(e.toDomainError())
    }

    override suspend fun familyReceiptHtml(
        groupId: Long,
        format: ReceiptFormat,
    ): AppResult<String> = try {
        // Family receipts are looked up by payment group id, matching the paymentGroupId a
        // FamilyReceipt carries, rather than by a single payment id.
        AppResult.Success(feesApi.familyReceiptHtml(groupId, format.value))
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        AppResult.Failure(e.toDomainError())
    }

    override suspend fun services(campusId: Long?): AppResult<List<OptionalService>> = try {
        // Each service and its tiers go through toService, which also sets isTransport from the
        // service's kind string.
        AppResult.Success(feesApi.services(campusId).map { it.toService() })
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        AppResult.Failure(e.toDomainError())
    }

    // Suspending operations that create and delete services and service tiers and list a
    // student's services, turning each API reply into an app result or a domain failure.
    override suspend fun createService(campusId: Long?, name: String): AppResult<OptionalService> =
        try {
            // Only the name goes into the request body; the campus is a separate API argument.
            AppResult.Success(
                feesApi.createService(campusId, CreateServiceRequestDto(name = name)).toService()
            )
        } catch (ce: CancellationException) {
            throw ce
        } catch (t: Throwable) {
            AppResult.Failure(t.toDomainError())
        }

    override suspend fun deleteService(serviceId: Long): AppResult<Unit> =
        try {
            // Success(Unit) is produced only when deleteService returns normally. Anything the
            // call returns is discarded.
            feesApi.deleteService(serviceId)
            AppResult.Success(Unit)
        } catch (ce: CancellationException) {
            throw ce
        } catch (t: Throwable) {
            AppResult.Failure(t.toDomainError())
        }

    override suspend fun addServiceTier(
        serviceId: Long,
        label: String,
        amount: String,
        billingFrequency: BillingFrequency,
    ): AppResult<ServiceTier> =
        try {
            // The amount stays a String throughout and the frequency is sent as its value. The
            // created tier is read back from the reply through toTier.
            AppResult.Success(
                feesApi.addTier(
                    serviceId,
                    CreateServiceTierRequestDto(
                        label = label,
                        amount = amount,
                        billingFrequency = billingFrequency.value,
                    ),
                ).toTier()
            )
        } catch (ce: CancellationException) {
            throw ce
        } catch (t: Throwable) {
            AppResult.Failure(t.toDomainError())
        }

    override suspend fun deleteServiceTier(serviceId: Long, tierId: Long): AppResult<Unit> =
        try {
            // Both ids are needed because a tier is addressed under its service.
            feesApi.deleteTier(serviceId, tierId)
            AppResult.Success(Unit)
        } catch (ce: CancellationException) {
            throw ce
        } catch (t: Throwable) {
            AppResult.Failure(t.toDomainError())
        }

    override suspend fun studentServices(studentId: Long): AppResult<List<StudentService>> =
        try {
            // Each assignment is mapped by toStudentService, which flags transport when
            // serviceKind equals "TRANSPORT".
            AppResult.Success(feesApi.studentServices(studentId).map { it.toStudentService() })
        } catch (ce: CancellationException) {
            throw ce
        } catch (t: Throwable) {
            AppResult.Failure(t.toDomainError())
        }

    // Fee operations that call the fees API: assigning and unassigning services, and
    // listing, creating and updating charge items. Each one maps the API result to an
    // AppResult and turns any failure other than cancellation into a domain error.
    // ---- assignments ----

    override suspend fun assignService(studentId: Long, tierId: Long): AppResult<StudentService> =
        runCatching { feesApi.assignService(studentId, AssignServiceRequestDto(tierId)).toStudentService() }
            .onFailure { if (it is CancellationException) throw it }
            .fold({ AppResult.Success(it) }, { AppResult.Failure(it.toDomainError()) })

    /**
     * The trailing Unit makes the block's result Unit whatever unassignService returns, so the
     * fold yields an AppResult<Unit>. As in assignService, onFailure runs before fold, so a
     * CancellationException is thrown out of the method instead of reaching the failure branch.
     */
    override suspend fun unassignService(studentId: Long, assignmentId: Long): AppResult<Unit> =
        runCatching { feesApi.unassignService(studentId, assignmentId); Unit }
            .onFailure { if (it is CancellationException) throw it }
            .fold({ AppResult.Success(it) }, { AppResult.Failure(it.toDomainError()) })

    // ---- charge items ----

    override suspend fun chargeItems(campusId: Long?, activeOnly: Boolean): AppResult<List<ChargeItem>> =
        runCatching { feesApi.chargeItems(campusId, activeOnly).map { it.toChargeItem() } }
            .onFailure { if (it is CancellationException) throw it }
            .fold({ AppResult.Success(it) }, { AppResult.Failure(it.toDomainError()) })

    /**
     * CreateChargeItemDto takes name, defaultAmount, active and campus in that order. The update
     * call below sends only the first three, so it cannot change an item's campus.
     */
    override suspend fun createChargeItem(campusId: Long?, item: NewChargeItem): AppResult<ChargeItem> =
        runCatching {
            feesApi.createChargeItem(CreateChargeItemDto(item.name, item.defaultAmount, item.active, campusId))
                .toChargeItem()
        }.onFailure { if (it is CancellationException) throw it }
            .fold({ AppResult.Success(it) }, { AppResult.Failure(it.toDomainError()) })

    /**
     * Sends the new name, default amount and active flag for item id. The returned ChargeItem,
     * including displayOrder, comes from the server's reply.
     */
    override suspend fun updateChargeItem(id: Long, item: NewChargeItem): AppResult<ChargeItem> =
        runCatching {
            feesApi.updateChargeItem(id, UpdateChargeItemDto(item.name, item.defaultAmount, item.active))
                .toChargeItem()
        }.onFailure { if (it is CancellationException) throw it }
            .fold({ AppResult.Success(it) }, { AppResult.Failure(it.toDomainError()) })

    // Suspending calls that add and remove fee charges and student discounts,
    // mapping their results or failures into AppResult values. Cancellation is
    // rethrown so coroutine cancellation is never reported as a failure.
    override suspend fun deleteChargeItem(id: Long): AppResult<Unit> = try {
        // Uses try/catch instead of runCatching, with the same outcome: Success(Unit) after a
        // normal return, rethrown cancellation, and Failure otherwise.
        feesApi.deleteChargeItem(id)
        AppResult.Success(Unit)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        AppResult.Failure(e.toDomainError())
    }

    /**
     * All lines go into one request, each converted by NewChargeLine.toDto. The reply's invoiceId,
     * total and balance are copied by position into ChargeResult.
     */
    override suspend fun addCharge(studentId: Long, lines: List<NewChargeLine>): AppResult<ChargeResult> = try {
        feesApi.addCharge(studentId, AddChargeRequestDto(lines.map { it.toDto() }))
            .let { AppResult.Success(ChargeResult(it.invoiceId, it.total, it.balance)) }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        AppResult.Failure(e.toDomainError())
    }

    override suspend fun discounts(studentId: Long): AppResult<List<StudentDiscount>> = try {
        // Lists a student's standing discounts, each converted by toDiscount.
        AppResult.Success(feesApi.discounts(studentId).map { it.toDiscount() })
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        AppResult.Failure(e.toDomainError())
    }

    /**
     * The kind is sent as its value string. Label, kind, value and headNames are passed
     * positionally, so their order must match CreateStudentDiscountRequestDto.
     */
    override suspend fun addDiscount(
        studentId: Long, label: String, type: DiscountKind, value: String, headNames: List<String>,
    ): AppResult<StudentDiscount> = try {
        AppResult.Success(
            feesApi.addDiscount(studentId, CreateStudentDiscountRequestDto(label, type.value, value, headNames))
                .toDiscount()
        )
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        AppResult.Failure(e.toDomainError())
    }

    override suspend fun deleteDiscount(studentId: Long, discountId: Long): AppResult<Unit> = try {
        // The discount is addressed under its student, so both ids are required.
        feesApi.deleteDiscount(studentId, discountId)
        AppResult.Success(Unit)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        AppResult.Failure(e.toDomainError())
    }

    /**
     * [FeeRepository] backed by [FeesApi]. Maps DTOs → domain models here and forwards
     * the caller-provided idempotency key unchanged.
     */
    override suspend fun cancelRun(
        periodLabel: String,
        reason: String?,
        campusId: Long?,
    ): AppResult<CancelledRun> = call {
        // Sends the period, reason and campus to the cancel endpoint. previewCancelRun builds the
        // same DTO without a reason and calls the preview endpoint instead. Both return a
        // CancelledRun, and its dryRun field tells the two results apart.
        feesApi.cancelRun(CancelRunRequestDto(periodLabel = periodLabel, reason = reason, campusId = campusId))
            .toCancelledRun()
    }

    override suspend fun previewCancelRun(
        periodLabel: String,
        campusId: Long?,
    ): AppResult<CancelledRun> = call {
        // No reason is passed here; only the period label and campus scope the preview.
        feesApi.cancelRunPreview(CancelRunRequestDto(periodLabel = periodLabel, campusId = campusId))
            .toCancelledRun()
    }

    override suspend fun cancelInvoice(invoiceId: Long, reason: String?): AppResult<CancelledInvoice> = call {
        // The reason may be null and is handed to the API as is. The reply's invoiceId,
        // periodLabel, reversed and balance are copied by position into CancelledInvoice.
        feesApi.cancelInvoice(invoiceId, reason).let {
            CancelledInvoice(it.invoiceId, it.periodLabel, it.reversed, it.balance)
        }
    }

    override suspend fun generateInvoices(run: InvoiceRun, campusId: Long?): AppResult<InvoiceRunResult> =
        call {
            // Unlike the bulk publish path, this run names a single class and uses
            // GenerateInvoicesRequestDto with explicit period start and end dates.
            feesApi.generateInvoices(
                GenerateInvoicesRequestDto(
                    classId = run.classId,
                    academicYear = run.academicYear,
                    periodLabel = run.periodLabel,
                    billingFrequency = run.billingFrequency.value,
                    periodStart = run.periodStart,
                    periodEnd = run.periodEnd,
                    campusId = campusId,
                ),
            ).let {
                // The result reports, for this period, how many invoices were generated, how many
                // were skipped, and how many students were eligible.
                InvoiceRunResult(it.periodLabel, it.generated, it.skipped, it.eligibleStudents)
            }
        }

    /**
     * The idempotency key is a separate API argument, not part of the request body. Attached
     * charges go through NewChargeLine.toDto, the same conversion addCharge uses, and the reply is
     * mapped by toReceipt.
     */
    override suspend fun recordPayment(payment: NewPayment, idempotencyKey: String): AppResult<Receipt> = call {
        feesApi.recordPayment(
            RecordPaymentRequestDto(
                studentId = payment.studentId,
                amount = payment.amount,
                mode = payment.mode.value,
                paidOn = payment.paidOn,
                charges = payment.charges.map { it.toDto() },
            ),
            idempotencyKey = idempotencyKey,
        ).toReceipt()
    }

    /**
     * The amount is optional and passed through as given. Each child's current and suggested dues
     * come back through toFamilyDues.
     */
    override suspend fun familyDues(guardianId: Long, amount: String?): AppResult<FamilyDues> =
        call { feesApi.guardianDues(guardianId, amount).toFamilyDues() }

    override suspend fun recordFamilyPayment(
        payment: NewFamilyPayment,
        idempotencyKey: String,
    ): AppResult<FamilyReceipt> = call {
        // Builds the whole family payment as one request. It holds one line per child with that
        // child's amount, plus any extra charges, each tagged with the student it belongs to.
        val dto = FamilyPaymentRequestDto(
            guardianId = payment.guardianId,
            mode = payment.mode.value,
            lines = payment.lines.map {
                FamilyPaymentLineDto(
                    studentId = it.studentId,
                    amount = it.amount,
                )
            },
            paidOn = payment.paidOn,
            charges = payment.charges.map { c ->
                val store = c.store
                // When a charge has no store part, store is null. Variant, kit and quantity are
                // then sent as null, but kitSizes is sent as an empty list, never null. With a
                // store part holding two size pairs, two StoreKitSizeDto rows are built, the first
                // element as item and the second as variant.
                FamilyChargeInputDto(
                    studentId = c.studentId,
                    chargeItemId = c.chargeItemId,
                    name = c.name,
                    amount = c.amount,
                    note = c.note,
                    storeVariantId = store?.variantId,
                    storeKitId = store?.kitId,
                    quantity = store?.quantity,
                    kitSizes = store?.kitSizes
                        ?.map { (item, variant) -> StoreKitSizeDto(item, variant) }
                        .orEmpty(),
                )
            },
        )
        // The key is passed beside the DTO, as in recordPayment, and the grouped reply is mapped
        // by toFamilyReceipt.
        feesApi.recordFamilyPayment(dto, idempotencyKey).toFamilyReceipt()
    }

    override suspend fun collectionSummary(campusId: Long?): AppResult<CollectionSummary> = call {
        // Fetches the collection summary, scoped by the optional campus.
        val s = feesApi.collectionSummary(campusId)
        // This copy is positional, so the six fields must keep CollectionSummary's constructor
        // order, with the two my-prefixed counts last.
        CollectionSummary(
            s.collectedToday,
            s.totalDue,
            s.studentsWithDues,
            s.paymentsToday,
            s.myCollectedToday,
            s.myPaymentsToday,
        )
    }

    /**
     * The concession's amount becomes the request value, alongside the student and reason. Only
     * the resulting balance and state are returned, not the concession record itself.
     */
    override suspend fun applyConcession(concession: NewConcession): AppResult<StudentBalance> = call {
        // Concessions from this path are always a flat amount off.
        val dto = CreateConcessionRequestDto(
            studentId = concession.studentId,
            type = "FLAT",
            value = concession.amount,
            reason = concession.reason,
        )
        feesApi.createConcession(dto).let { StudentBalance(it.balance, it.state) }
    }

    /**
     * Because call is inline, the block is inlined into each suspend caller, which lets the
     * lambdas above call suspending API methods. Its catch order matches the hand-written try
     * blocks.
     */
    private inline fun <T> call(block: () -> T): AppResult<T> = try {
        AppResult.Success(block())
    } catch (e: CancellationException) {
        throw e
    } catch (t: Throwable) {
        AppResult.Failure(t.toDomainError())
    }
}

// Builds the generate-all request for a publish run, scoped to an optional campus.
private fun PublishRun.toDto(campusId: Long?) = GenerateAllInvoicesRequestDto(
    academicYear,
    periodLabel,
    billingFrequency.value,
    periodStart,
    periodEnd,
    campusId
)

// Map the server's publish summary onto the domain result.
private fun PublishInvoicesResponseDto.toPublishResult(): PublishResult = PublishResult(
    withdrawn = withdrawn?.let { WithdrawnRun(bills = it.bills, on = it.on) },
    transportSkipped = transportSkipped,
    periodLabel = periodLabel,
    academicYear = academicYear,
    billingFrequency = BillingFrequency.fromValue(billingFrequency),
    dryRun = dryRun,
    classes = classes.map { c ->
        PublishClassResult(
            classId = c.classId, className = c.className, section = c.section,
            eligibleStudents = c.eligibleStudents, invoices = c.invoices, skipped = c.skipped,
            amount = c.amount, noHeads = c.noHeads,
            heads = c.heads.map { h ->
                PublishHeadResult(
                    feeHeadId = h.feeHeadId, name = h.name,
                    billingFrequency = BillingFrequency.fromValue(h.billingFrequency),
                    billingRule = BillingRule.fromValue(h.billingRule),
                    students = h.students, amount = h.amount, discount = h.discount,
                )
            },
            services = c.services.map { PublishServiceResult(it.name, it.students, it.amount) },
        )
    },
    totalInvoices = totalInvoices, totalSkipped = totalSkipped, totalAmount = totalAmount,
    lateFeeInvoices = lateFee.invoicesCharged, lateFeeAmount = lateFee.totalAmount,
)

/**
 * Frequency and rule arrive as strings and go through fromValue. isOneTime is copied from the
 * server rather than worked out from the frequency.
 */
private fun FeeHeadResponseDto.toFeeHead() = FeeHead(
    id = id,
    name = name,
    amount = amount,
    billingFrequency = BillingFrequency.fromValue(billingFrequency),
    isOneTime = isOneTime,
    billingRule = BillingRule.fromValue(billingRule),
)

/**
 * Shared by toService and addServiceTier, so both paths build tiers the same way.
 */
private fun ServiceTierResponseDto.toTier() = ServiceTier(
    id = id,
    label = label,
    amount = amount,
    billingFrequency = BillingFrequency.fromValue(billingFrequency),
)

// `kind == "TRANSPORT"` marks the transport service.
private fun OptionalServiceResponseDto.toService() = OptionalService(
    id = id,
    name = name,
    tiers = tiers.map { it.toTier() },
    isTransport = kind == "TRANSPORT",
)

// Map a one-off charge-item option to its domain shape.
private fun ChargeItemDto.toChargeItem() = ChargeItem(
    id = id,
    name = name,
    defaultAmount = defaultAmount,
    active = active,
    displayOrder = displayOrder,
)

// Map an enrolled service to its row shape.
private fun StudentServiceResponseDto.toStudentService() = StudentService(
    assignmentId = assignmentId,
    tierId = tierId,
    serviceName = serviceName,
    tierLabel = tierLabel,
    amount = amount,
    billingFrequency = BillingFrequency.fromValue(billingFrequency),
    isTransport = serviceKind == "TRANSPORT",
)

// Map a student's standing concession to its domain shape; `headNames` is kept as raw text.
private fun StudentDiscountResponseDto.toDiscount() = StudentDiscount(
    id = id,
    label = label,
    type = DiscountKind.fromValue(type),
    value = value,
    headNames = headNames,
)

// Map the family-dues response into its domain shape, one FamilyChildDue per child.
private fun GuardianDuesResponseDto.toFamilyDues() = FamilyDues(
    guardianId = guardianId,
    guardianName = guardianName,
    totalDue = totalDue,
    children = children.map {
        // This mapping is positional: student id, name, photo URL, admission number, class,
        // current due and suggested amount must keep FamilyChildDue's parameter order.
        FamilyChildDue(it.studentId, it.studentName, it.photoUrl, it.admissionNo, it.className, it.currentDue, it.suggested)
    },
)

// Map a grouped family receipt into shape, one FamilyReceiptChild per child credited.
private fun FamilyReceiptResponseDto.toFamilyReceipt() = FamilyReceipt(
    paymentGroupId = paymentGroupId,
    receiptNo = receiptNo,
    guardianId = guardianId,
    guardianName = guardianName,
    paidOn = paidOn,
    mode = mode,
    totalPreviousDue = totalPreviousDue,
    totalPaid = totalPaid,
    totalRemaining = totalRemaining,
    children = children.map { c ->
        FamilyReceiptChild(
            studentId = c.studentId, studentName = c.studentName, className = c.className,
            previousDue = c.previousDue, amountPaid = c.amountPaid, closingBalance = c.closingBalance,
            lines = c.lines.map {
                // Uses the same eight-field positional ReceiptLine mapping as toReceipt, so a
                // change to ReceiptLine needs the same edit in both places.
                ReceiptLine(it.invoiceId, it.periodLabel, it.head, it.paid, it.headTotal, it.headGross, it.discount, it.discountLabel)
            },
        )
    },
)

// Map a server receipt into the domain shape.
private fun ReceiptResponseDto.toReceipt() = Receipt(
    paymentId = paymentId,
    receiptNo = receiptNo,
    studentId = studentId,
    paidOn = paidOn,
    mode = mode,
    previousBalance = previousBalance,
    thisPeriodFee = thisPeriodFee,
    netPayable = netPayable,
    amountPaid = amountPaid,
    closingBalance = closingBalance,
    lines = lines.map {
        // Copies invoiceId, periodLabel, head, paid, headTotal, headGross, discount and
        // discountLabel by position, matching the family receipt mapping above.
        ReceiptLine(it.invoiceId, it.periodLabel, it.head, it.paid, it.headTotal, it.headGross, it.discount, it.discountLabel)
    },
)

/**
 * This mapping is positional: id, campusId, classId and academicYear, then the heads converted by
 * toFeeHead, in FeeStructure's constructor order.
 */
private fun FeeStructureResponseDto.toFeeStructure() = FeeStructure(
    id,
    campusId,
    classId,
    academicYear,
    heads.map { it.toFeeHead() },
)

// Map the server's class-fee broadcast summary into the domain result.
private fun ApplyFeeToClassesResponseDto.toFeeBroadcastResult() = FeeBroadcastResult(
    name = name,
    academicYear = academicYear,
    applied = applied,
    skipped = skipped,
    totalClasses = totalClasses,
)

// Map a finance invoice row to its domain shape.
private fun InvoiceSummaryDto.toInvoice() = Invoice(
    id = id,
    invoiceNo = invoiceNo,
    studentId = studentId,
    studentName = studentName,
    admissionNo = admissionNo,
    className = className,
    periodLabel = periodLabel,
    academicYear = academicYear,
    issuedOn = issuedOn,
    dueOn = dueOn,
    totalAmount = totalAmount,
    paidAmount = paidAmount,
    outstanding = outstanding,
    status = InvoiceStatus.fromValue(status),
    openingBalance = openingBalance,
)

// Map the server's cancel-run summary into the domain result.
private fun CancelRunResponseDto.toCancelledRun() = CancelledRun(
    periodLabel = periodLabel,
    dryRun = dryRun,
    invoices = invoices,
    students = students,
    reversed = reversed,
    paidInvoices = paidInvoices,
    paymentsFreed = paymentsFreed,
    classes = classes.map { CancelledRunClass(it.classId, it.className, it.section, it.invoices, it.amount) },
)

// Map a composed charge line to the server request shape. Store fields stay null
// when the line has no store sale; kit size pairs become StoreKitSizeDto rows.
private fun NewChargeLine.toDto() = ChargeLineInputDto(
    chargeItemId = chargeItemId,
    name = name,
    amount = amount,
    note = note,
    storeVariantId = store?.variantId,
    storeKitId = store?.kitId,
    quantity = store?.quantity,
    kitSizes = (store?.kitSizes ?: emptyList()).map { StoreKitSizeDto(it.first, it.second) },
)
