// Stand-in for the school's REST server (not part of the product): shared HTTP helpers
// (error envelope, session from the bearer token, query/paging, money and dates).
package stubs.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.createRouteScopedPlugin
import io.ktor.server.routing.Route
import io.ktor.server.routing.RouteSelector
import io.ktor.server.routing.RouteSelectorEvaluation
import io.ktor.server.routing.RoutingResolveContext
import io.ktor.util.AttributeKey
import java.math.BigDecimal
import java.math.RoundingMode
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.temporal.ChronoUnit
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * Holds shared helpers: a lenient Json setup, and ApiError with functions that throw it for 404,
 * 409, 403, 401 and 422. withSession installs a route-scoped plugin on a transparent child route,
 * so each call inside maps its bearer token to an active user's Session, or gets 401 for a
 * missing, unknown or refresh token. Query helpers treat blank values as missing, and paged clamps
 * page and size to at least 1, with defaults of 1 and 20. money rounds half up to two places and
 * treats null as zero, and htmlPage escapes &, < and >.
 */
val StubJson = Json {
    ignoreUnknownKeys = true
    explicitNulls = false
    isLenient = true
    encodeDefaults = true
}

@Serializable
data class FieldError(val field: String, val message: String)

@Serializable
data class ErrorBody(val code: String, val message: String, val fieldErrors: List<FieldError>? = null)

@Serializable
data class ErrorEnvelope(val error: ErrorBody)

/** Thrown by a handler; answered as the error envelope with [status]. */
class ApiError(
    val status: HttpStatusCode,
    val code: String,
    message: String,
    val fieldErrors: List<FieldError> = emptyList(),
) : RuntimeException(message)

fun notFound(message: String = "Not found"): Nothing = throw ApiError(HttpStatusCode.NotFound, "NOT_FOUND", message)
fun conflict(message: String, code: String = "CONFLICT"): Nothing = throw ApiError(HttpStatusCode.Conflict, code, message)
fun forbidden(message: String = "Not allowed"): Nothing = throw ApiError(HttpStatusCode.Forbidden, "FORBIDDEN", message)
fun unauthorized(message: String = "Sign in again"): Nothing = throw ApiError(HttpStatusCode.Unauthorized, "UNAUTHORIZED", message)
fun invalid(field: String, message: String): Nothing =
    throw ApiError(HttpStatusCode.UnprocessableEntity, "VALIDATION", message, listOf(FieldError(field, message)))
/** A 422 with no field error, so the program shows [message] itself. */
fun rejected(message: String): Nothing = throw ApiError(HttpStatusCode.UnprocessableEntity, "VALIDATION", message)

/** The signed-in login of a call. */
class Session(val user: User, val token: String) {
    val orgId: Long get() = user.orgId
    val campusId: Long? get() = user.campusId
    fun can(permission: String) = permission in user.permissions
}

private val SessionKey = AttributeKey<Session>("stub.session")

val ApplicationCall.session: Session get() = attributes[SessionKey]

fun ApplicationCall.bearer(): String? =
    request.headers["Authorization"]?.takeIf { it.startsWith("Bearer ", ignoreCase = true) }?.substring(7)?.trim()

private class SessionConfig {
    lateinit var store: Store
}

private val RequireSession = createRouteScopedPlugin("RequireSession", ::SessionConfig) {
    val store = pluginConfig.store
    onCall { call ->
        val token = call.bearer()
        val entry = token?.let { store.tokens[it] }?.takeIf { !it.refresh } ?: unauthorized()
        val user = store.users[entry.userId]?.takeIf { it.isActive } ?: unauthorized()
        call.attributes.put(SessionKey, Session(user, token))
    }
}

private object SessionSelector : RouteSelector() {
    override suspend fun evaluate(context: RoutingResolveContext, segmentIndex: Int) = RouteSelectorEvaluation.Transparent
    override fun toString() = "(session)"
}

/** Routes inside need a valid access token (401 otherwise); `call.session` gives its login. */
fun Route.withSession(store: Store, build: Route.() -> Unit) {
    val child = createChild(SessionSelector)
    child.install(RequireSession) { this.store = store }
    child.build()
}

fun ApplicationCall.qStr(name: String): String? = request.queryParameters[name]?.takeIf { it.isNotBlank() }
fun ApplicationCall.qLong(name: String): Long? = qStr(name)?.toLongOrNull()
fun ApplicationCall.qInt(name: String): Int? = qStr(name)?.toIntOrNull()
fun ApplicationCall.qBool(name: String): Boolean? = qStr(name)?.toBooleanStrictOrNull()
fun ApplicationCall.idParam(name: String = "id"): Long = parameters[name]?.toLongOrNull() ?: notFound()

@Serializable
data class Page<T>(val data: List<T>, val page: Int, val size: Int, val total: Long)

/** One 1-based page of [all], by the `page` and `size` query parameters. */
fun <T> ApplicationCall.paged(all: List<T>): Page<T> {
    val page = (qInt("page") ?: 1).coerceAtLeast(1)
    val size = (qInt("size") ?: 20).coerceAtLeast(1)
    return Page(all.drop((page - 1) * size).take(size), page, size, all.size.toLong())
}

fun money(x: BigDecimal?): String = (x ?: BigDecimal.ZERO).setScale(2, RoundingMode.HALF_UP).toPlainString()
fun String?.toMoney(): BigDecimal = this?.trim()?.toBigDecimalOrNull() ?: BigDecimal.ZERO
fun today(): String = LocalDate.now().toString()
fun nowStamp(): String = OffsetDateTime.now().truncatedTo(ChronoUnit.SECONDS).toString()

private fun esc(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")

/** A plain HTML page: a title and "label: value" lines. */
fun htmlPage(title: String, lines: List<Pair<String, String?>>): String =
    "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>${esc(title)}</title></head><body><h1>${esc(title)}</h1>" +
        lines.joinToString("") { (k, v) -> "<p><b>${esc(k)}:</b> ${esc(v.orEmpty()).replace("\n", "<br>")}</p>" } + "</body></html>"

/** [rules] one a line for [htmlPage], each marked as [format] says: "• " BULLETED, "1. " NUMBERED, none PLAIN. */
fun rulesLines(rules: String?, format: String): String =
    rules.orEmpty().lines().filter { it.isNotBlank() }.mapIndexed { i, r ->
        "\n" + when (format) { "BULLETED" -> "• "; "NUMBERED" -> "${i + 1}. "; else -> "" } + r.trim()
    }.joinToString("")
