/*
 * Each getPlatform call returns a new JVMPlatform as the Platform.
 */
package online.renlenex

fun getPlatform(): Platform = JVMPlatform()
