/*
 * Converts the subscription DTO into the domain Subscription, copying most fields as they are and
 * parsing only the status string through SubscriptionStatus.parse. Invoice and receipt lists are
 * mapped element by element into their domain types, keeping their order.
 */
@file:JvmName("SubscriptionRepositoryImplKt")

package online.renlenex.app.data.repository

import online.renlenex.app.data.remote.dto.SubscriptionDto
import online.renlenex.app.domain.model.Subscription
import online.renlenex.app.domain.model.SubscriptionInvoice
import online.renlenex.app.domain.model.SubscriptionReceipt
import online.renlenex.app.domain.model.SubscriptionStatus

internal fun SubscriptionDto.toDomain(): Subscription = Subscription(
    status = SubscriptionStatus.parse(status),
    canManage = canManage,
    readOnlyFrom = readOnlyFrom,
    overdueSince = overdueSince,
    balance = balance,
    renewalDueSoon = renewalDueSoon,
    renewsOn = renewsOn,
    renewalAmount = renewalAmount,
    renewalSession = renewalSession,
    upiUri = upiUri,
    upiVpa = upiVpa,
    payeeDetails = payeeDetails,
    contactEmail = contactEmail,
    invoices = invoices.map { SubscriptionInvoice(it.id, it.invoiceNo, it.sessionLabel, it.startsOn, it.endsOn, it.billedMonths, it.amount, it.dueOn) },
    receipts = receipts.map { SubscriptionReceipt(it.id, it.receiptNo, it.paidOn, it.mode, it.amount) },
)
