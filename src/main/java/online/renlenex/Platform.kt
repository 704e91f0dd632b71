/*
 * The contract for a platform that exposes a name string.
 */
package online.renlenex

interface Platform {
    val name: String
}
