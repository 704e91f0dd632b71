package online.renlenex.app.feature.parent

/** Parent IA tab. */
public enum class ParentTab { HOME, FEES, ATTENDANCE, INBOX }
