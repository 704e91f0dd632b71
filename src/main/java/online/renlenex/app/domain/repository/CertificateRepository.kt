/*
 * Declares the suspend certificate workflow: reading types, previewing and issuing from the same
 * IssueCertificateInput, then listing, fetching, rendering as HTML, cancelling or reissuing an
 * issued certificate by id.
 */
package online.renlenex.app.domain.repository

import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.Certificate
import online.renlenex.app.domain.model.CertificatePreview
import online.renlenex.app.domain.model.CertificateType
import online.renlenex.app.domain.model.IssueCertificateInput
import online.renlenex.app.domain.model.Page

interface CertificateRepository {
    suspend fun types(): AppResult<List<CertificateType>>
    suspend fun preview(input: IssueCertificateInput): AppResult<CertificatePreview>
    /**
     * Unlike preview, issue also needs an idempotencyKey string from the caller.
     */
    suspend fun issue(input: IssueCertificateInput, idempotencyKey: String): AppResult<Certificate>
    /**
     * Every filter defaults to null and paging defaults to page 1 with size 20, so list() with no
     * arguments asks for the first twenty certificates with every filter null.
     */
    suspend fun list(
        studentId: Long? = null,
        personId: Long? = null,
        employeeId: Long? = null,
        type: String? = null,
        from: String? = null,
        to: String? = null,
        page: Int = 1,
        size: Int = 20,
    ): AppResult<Page<Certificate>>
    suspend fun getById(id: Long): AppResult<Certificate>
    suspend fun documentHtml(id: Long): AppResult<String>
    suspend fun cancel(id: Long, reason: String): AppResult<Certificate>
    suspend fun reissue(id: Long, reason: String?): AppResult<Certificate>
}
