/*
 * Declares the four Manrope font weights as lazily built Res.font extension properties, each
 * pointing at one .ttf file under the MD prefix. The DrawableResource and FontResource objects are
 * only built when something reads them. _collectCommonMainFont0Resources reads all four, so it
 * forces their construction and stores them under short names for Res.allFontResources.
 */
@file:OptIn(InternalResourceApi::class)

package renlenex.app.shared.generated.resources

import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceContentHash
import org.jetbrains.compose.resources.ResourceItem

/**
 * Matches the prefix in Res.readBytes and Res.getUri, so "font/manrope_bold.ttf" resolves the same
 * way in both places.
 */
private const val MD: String = "composeResources/renlenex.app.shared.generated.resources/"

@delegate:ResourceContentHash(-2075891546)
internal val Res.font.manrope_bold: FontResource by lazy {
      // There is a single item with an empty qualifier set, so this weight has one file for every
      // configuration.
      FontResource(
        id = "font:manrope_bold",
        items = setOf(
          ResourceItem(setOf(), "${MD}font/manrope_bold.ttf", -1, -1),
        ),
      )
    }

@delegate:ResourceContentHash(-624478912)
internal val Res.font.manrope_medium: FontResource by lazy {
      FontResource(
        id = "font:manrope_medium",
        items = setOf(
          ResourceItem(setOf(), "${MD}font/manrope_medium.ttf", -1, -1),
        ),
      )
    }

@delegate:ResourceContentHash(-1824989407)
internal val Res.font.manrope_regular: FontResource by lazy {
      FontResource(
        id = "font:manrope_regular",
        items = setOf(
          ResourceItem(setOf(), "${MD}font/manrope_regular.ttf", -1, -1),
        ),
      )
    }

@delegate:ResourceContentHash(868877238)
internal val Res.font.manrope_semibold: FontResource by lazy {
      FontResource(
        id = "font:manrope_semibold",
        items = setOf(
          ResourceItem(setOf(), "${MD}font/manrope_semibold.ttf", -1, -1),
        ),
      )
    }

/**
 * Each key is the id without its "font:" prefix, for example "font:manrope_medium" becomes
 * "manrope_medium". The keys are all distinct, so the order of the calls does not change the
 * result.
 */
@InternalResourceApi
internal fun _collectCommonMainFont0Resources(map: MutableMap<String, FontResource>) {
  map.put("manrope_bold", Res.font.manrope_bold)
  map.put("manrope_medium", Res.font.manrope_medium)
  map.put("manrope_regular", Res.font.manrope_regular)
  map.put("manrope_semibold", Res.font.manrope_semibold)
}
