/*
 * Builds name-to-resource maps for drawables, strings, string arrays, plurals and fonts, and
 * exposes them as read-only Res extension properties. Each map is built on the first read of its
 * property and then reused. The drawable and font maps are filled by
 * _collectCommonMainDrawable0Resources and _collectCommonMainFont0Resources. The string, string
 * array and plural maps stay empty.
 */
@file:OptIn(InternalResourceApi::class)

package renlenex.app.shared.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.PluralStringResource
import org.jetbrains.compose.resources.StringArrayResource
import org.jetbrains.compose.resources.StringResource

/**
 * Kotlin's default lazy is synchronized, so concurrent first reads still build the map only once.
 */
private val allDrawableResourcesDelegate: Lazy<Map<String, DrawableResource>> = lazy {
      // The collector adds two keys, such as "renlenex_mark", and reading each one forces that
      // drawable's lazy property.
      mutableMapOf<String, DrawableResource>().apply { _collectCommonMainDrawable0Resources(this) }
    }

internal val Res.allDrawableResources: Map<String, DrawableResource>
  get() = allDrawableResourcesDelegate.value

/**
 * Nothing fills this map, so any lookup in it returns null.
 */
private val allStringResourcesDelegate: Lazy<Map<String, StringResource>> = lazy {
      mutableMapOf<String, StringResource>()
    }

internal val Res.allStringResources: Map<String, StringResource>
  get() = allStringResourcesDelegate.value

private val allStringArrayResourcesDelegate: Lazy<Map<String, StringArrayResource>> = lazy {
      mutableMapOf<String, StringArrayResource>()
    }

internal val Res.allStringArrayResources: Map<String, StringArrayResource>
  get() = allStringArrayResourcesDelegate.value

private val allPluralStringResourcesDelegate: Lazy<Map<String, PluralStringResource>> = lazy {
      mutableMapOf<String, PluralStringResource>()
    }

internal val Res.allPluralStringResources: Map<String, PluralStringResource>
  get() = allPluralStringResourcesDelegate.value

private val allFontResourcesDelegate: Lazy<Map<String, FontResource>> = lazy {
      // Fills four keys, from "manrope_bold" to "manrope_semibold".
      mutableMapOf<String, FontResource>().apply { _collectCommonMainFont0Resources(this) }
    }

internal val Res.allFontResources: Map<String, FontResource>
  get() = allFontResourcesDelegate.value
