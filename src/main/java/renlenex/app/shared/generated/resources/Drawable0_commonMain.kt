/*
 * Declares each drawable as a lazily built Res.drawable extension property that points at one file
 * under the MD prefix. A collector then registers both drawables in a map by name.
 */
@file:OptIn(InternalResourceApi::class)

package renlenex.app.shared.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceContentHash
import org.jetbrains.compose.resources.ResourceItem

/**
 * Joined with "drawable/renlenex_mark.png", this gives
 * "composeResources/renlenex.app.shared.generated.resources/drawable/renlenex_mark.png".
 */
private const val MD: String = "composeResources/renlenex.app.shared.generated.resources/"

@delegate:ResourceContentHash(379089144)
internal val Res.drawable.compose_multiplatform: DrawableResource by lazy {
      // Holds a single item whose qualifier set is empty, so the same file is used in every
      // environment.
      DrawableResource(
        id = "drawable:compose_multiplatform",
        items = setOf(
          ResourceItem(setOf(), "${MD}drawable/compose-multiplatform.xml", -1, -1),
        ),
      )
    }

@delegate:ResourceContentHash(-1116710875)
internal val Res.drawable.renlenex_mark: DrawableResource by lazy {
      DrawableResource(
        id = "drawable:renlenex_mark",
        items = setOf(
          ResourceItem(setOf(), "${MD}drawable/renlenex_mark.png", -1, -1),
        ),
      )
    }

/**
 * The map keys drop the "drawable:" prefix that the ids carry, and put would replace an entry that
 * already has the same key.
 */
@InternalResourceApi
internal fun _collectCommonMainDrawable0Resources(map: MutableMap<String, DrawableResource>) {
  map.put("compose_multiplatform", Res.drawable.compose_multiplatform)
  map.put("renlenex_mark", Res.drawable.renlenex_mark)
}
