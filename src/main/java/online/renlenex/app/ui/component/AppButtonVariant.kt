package online.renlenex.app.ui.component

/**
 * Visual style of an [AppButton].
 */
enum class AppButtonVariant { Primary, Secondary, Text, Alarm, AlarmTonal }
