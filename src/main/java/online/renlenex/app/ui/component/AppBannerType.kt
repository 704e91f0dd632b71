/*
 * Lists the three banner tones: success, warning and error.
 */
package online.renlenex.app.ui.component

enum class AppBannerType { Success, Warning, Error }
