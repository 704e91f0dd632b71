package online.renlenex.app.domain.model

sealed interface AppResult<out T> {
    data class Success<T>(val data: T) : AppResult<T>
    /**
     * Typed Nothing, so through out-variance one Failure fits any AppResult.
     */
    data class Failure(val error: DomainError) : AppResult<Nothing>
}
