package online.renlenex.app.core.network

/**
 * The API environment. Ktor appends route paths (e.g. `auth/me`) to `baseUrl`, so it MUST end in `/`.
 */
data class ApiConfig(val baseUrl: String)
