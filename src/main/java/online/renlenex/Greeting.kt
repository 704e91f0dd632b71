/*
 * Builds a greeting string that names the platform from getPlatform.
 */
package online.renlenex

class Greeting {
    /**
     * Resolved once for each Greeting instance.
     */
    private val platform = getPlatform()

    fun greet(): String {
        return sayHello(platform.name)
    }
}

fun sayHello(name: String): String = "Hello, $name!"
