/*
 * The nested drawable, string, array, plurals and font objects serve as receivers for resource
 * extension properties. readBytes and getUri resolve a relative path under the shared
 * composeResources prefix.
 */
package renlenex.app.shared.generated.resources

import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.getResourceUri
import org.jetbrains.compose.resources.readResourceBytes

@OptIn(InternalResourceApi::class)
internal object Res {
  public object drawable

  public object string

  public object array

  public object plurals

  public object font

  /**
   * This is a suspend function, so it must be called from a coroutine. For example,
   * "font/manrope_bold.ttf" reads the bold font file.
   */
  public suspend fun readBytes(path: String): ByteArray =
      readResourceBytes("composeResources/renlenex.app.shared.generated.resources/" + path)

  /**
   * Takes the same relative paths as readBytes, but returns a URI string instead of the bytes.
   */
  public fun getUri(path: String): String =
      getResourceUri("composeResources/renlenex.app.shared.generated.resources/" + path)
}
