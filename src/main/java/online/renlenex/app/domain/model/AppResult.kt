/*
 * Wraps an outcome as Success with data or Failure with a DomainError; onSuccess and onFailure run
 * their block only on the matching case and return the receiver, so calls chain.
 */
package online.renlenex.app.domain.model

sealed interface AppResult<out T> {
    data class Success<T>(val data: T) : AppResult<T>
    data class Failure(val error: DomainError) : AppResult<Nothing>
}

inline fun <T> AppResult<T>.onSuccess(block: (T) -> Unit): AppResult<T> {
    if (this is AppResult.Success) block(data)
    return this
}

inline fun <T> AppResult<T>.onFailure(block: (DomainError) -> Unit): AppResult<T> {
    if (this is AppResult.Failure) block(error)
    return this
}

inline fun <T, R> AppResult<T>.map(transform: (T) -> R): AppResult<R> = when (this) {
    is AppResult.Success -> AppResult.Success(transform(data))
    is AppResult.Failure -> this
}
