// Stand-in for the school's REST server (not part of the product): the school (organization,
// bank accounts, campuses, setup), uploads.
package stubs.server

import io.ktor.http.HttpStatusCode
import io.ktor.http.content.PartData
import io.ktor.http.content.forEachPart
import io.ktor.server.request.receive
import io.ktor.server.request.receiveMultipart
import io.ktor.server.response.respond
import io.ktor.server.routing.Route
import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import io.ktor.server.routing.patch
import io.ktor.server.routing.post
import io.ktor.server.routing.put
import io.ktor.utils.io.readRemaining
import java.net.URLConnection
import kotlinx.io.readByteArray
import kotlinx.serialization.Serializable

@Serializable
data class UpdateOrganizationRequest(
    val name: String? = null,
    val tagline: String? = null,
    val phone: String? = null,
    val website: String? = null,
    val address: String? = null,
    val country: String? = null,
    val feeCollectionFrequency: String? = null,
    val discountType: String? = null,
    val studentRules: String? = null,
    val employeeRules: String? = null,
    val studentRulesFormat: String? = null,
    val employeeRulesFormat: String? = null,
    val logoUrl: String? = null,
    val affiliationNo: String? = null,
    val receiptThermalWidth: String? = null,
)

@Serializable
data class BankAccountRequest(
    val bankName: String? = null,
    val accountNumber: String? = null,
    val branchAddress: String? = null,
    val logoUrl: String? = null,
    val instructions: String? = null,
    val upiVpa: String? = null,
)

@Serializable data class CreateCampusRequest(val name: String, val code: String, val address: String? = null, val parentCampusId: Long? = null)
@Serializable data class NameSchoolRequest(val organizationName: String? = null, val campusName: String? = null)
@Serializable data class NameSchoolResponse(val organizationName: String, val campusName: String? = null)
@Serializable data class SetupStatus(val complete: Boolean, val teachers: Long, val classes: Long, val students: Long)
@Serializable data class UploadResponse(val url: String)
@Serializable data class PaymentNoticeRequest(val reference: String, val amount: String? = null)

fun Route.organizationRoutes(store: Store) {
    get("organization") {
        call.respond(store.organizations.require(call.session.orgId, call.session.orgId))
    }
    patch("organization") {
        val r = call.receive<UpdateOrganizationRequest>()
        if (r.name != null && r.name.isBlank()) invalid("name", "Enter the school name")
        val orgId = call.session.orgId
        call.respond(store.organizations.update(orgId, orgId) {
            it.copy(
                name = r.name ?: it.name, tagline = r.tagline ?: it.tagline, phone = r.phone ?: it.phone,
                website = r.website ?: it.website, address = r.address ?: it.address, country = r.country ?: it.country,
                feeCollectionFrequency = r.feeCollectionFrequency ?: it.feeCollectionFrequency,
                discountType = r.discountType ?: it.discountType, studentRules = r.studentRules ?: it.studentRules,
                employeeRules = r.employeeRules ?: it.employeeRules,
                studentRulesFormat = r.studentRulesFormat ?: it.studentRulesFormat,
                employeeRulesFormat = r.employeeRulesFormat ?: it.employeeRulesFormat, logoUrl = r.logoUrl ?: it.logoUrl,
                affiliationNo = r.affiliationNo ?: it.affiliationNo,
                receiptThermalWidth = r.receiptThermalWidth ?: it.receiptThermalWidth,
            )
        })
    }
    get("organization/bank-accounts") {
        call.respond(store.bankAccounts.of(call.session.orgId))
    }
    post("organization/bank-accounts") {
        val r = call.receive<BankAccountRequest>()
        if (r.bankName.isNullOrBlank()) invalid("bankName", "Enter the bank name")
        if (r.accountNumber.isNullOrBlank()) invalid("accountNumber", "Enter the account number")
        call.respond(store.bankAccounts.insert {
            BankAccount(it, call.session.orgId, r.bankName, r.accountNumber, r.branchAddress, r.logoUrl, r.instructions, r.upiVpa)
        })
    }
    put("organization/bank-accounts/{id}") {
        val r = call.receive<BankAccountRequest>()
        call.respond(store.bankAccounts.update(call.session.orgId, call.idParam()) {
            it.copy(
                bankName = r.bankName ?: it.bankName, accountNumber = r.accountNumber ?: it.accountNumber,
                branchAddress = r.branchAddress ?: it.branchAddress, logoUrl = r.logoUrl ?: it.logoUrl,
                instructions = r.instructions ?: it.instructions, upiVpa = r.upiVpa ?: it.upiVpa,
            )
        })
    }
    delete("organization/bank-accounts/{id}") {
        store.bankAccounts.remove(store.bankAccounts.require(call.session.orgId, call.idParam()).id)
        call.respond(HttpStatusCode.NoContent)
    }

    get("campuses") {
        call.respond(call.paged(store.campuses.of(call.session.orgId)))
    }
    post("campuses") {
        val r = call.receive<CreateCampusRequest>()
        val orgId = call.session.orgId
        if (r.name.isBlank()) invalid("name", "Enter the campus name")
        if (r.code.isBlank()) invalid("code", "Enter the campus code")
        r.parentCampusId?.let { store.campuses.require(orgId, it) }
        call.respond(store.tx {
            if (store.campuses.of(orgId).any { it.code.equals(r.code.trim(), ignoreCase = true) }) conflict("A campus with this code exists")
            store.campuses.insert { Campus(it, orgId, r.name.trim(), r.code.trim(), r.address, r.parentCampusId) }
        })
    }

    post("setup/school-name") {
        val r = call.receive<NameSchoolRequest>()
        val s = call.session
        val org = store.organizations.update(s.orgId, s.orgId) { o -> r.organizationName?.takeIf { it.isNotBlank() }?.let { o.copy(name = it.trim()) } ?: o }
        val campusId = s.campusId ?: store.campuses.of(s.orgId).first().id
        val campus = store.campuses.update(s.orgId, campusId) { c -> r.campusName?.takeIf { it.isNotBlank() }?.let { c.copy(name = it.trim()) } ?: c }
        call.respond(NameSchoolResponse(org.name, campus.name))
    }
    get("setup/status") {
        val orgId = call.session.orgId
        val campusId = call.qLong("campusId")
        fun inCampus(c: Long) = campusId == null || c == campusId
        val teachers = store.employees.of(orgId).count { it.isTeacher && it.status == "ACTIVE" && inCampus(it.campusId) }.toLong()
        val classes = store.classes.of(orgId).count { inCampus(it.campusId) }.toLong()
        val students = store.students.of(orgId).count { it.status == "ACTIVE" && inCampus(it.campusId) }.toLong()
        call.respond(SetupStatus(teachers > 0 && classes > 0 && students > 0, teachers, classes, students))
    }

    post("uploads") {
        var saved: String? = null
        call.receiveMultipart().forEachPart { part ->
            if (saved == null && part is PartData.FileItem) {
                val file = (part.originalFileName ?: "file").replace(Regex("[^A-Za-z0-9._-]"), "_")
                val name = "${store.nextId()}-$file"
                val type = URLConnection.guessContentTypeFromName(file) ?: "application/octet-stream"
                store.uploads[name] = Upload(part.provider().readRemaining().readByteArray(), type)
                saved = name
            }
            part.dispose()
        }
        call.respond(UploadResponse("/uploads/" + (saved ?: invalid("file", "Choose a file"))))
    }

}
