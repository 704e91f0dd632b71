/*
 * Names the JVM platform as "Java " followed by the java.version property.
 */
package online.renlenex

class JVMPlatform: Platform {
    override val name: String = "Java ${System.getProperty("java.version")}"
}
