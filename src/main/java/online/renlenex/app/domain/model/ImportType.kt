/*
 * Lists two import kinds, each carrying a string equal to its constant name.
 */
package online.renlenex.app.domain.model

enum class ImportType(val value: String) {
    STUDENT("STUDENT"),
    TEACHER("TEACHER"),
}
