/*
 * One-shot payslips-screen effects: open an HTML document under a file name, or show a message.
 */
package online.renlenex.app.feature.payroll

import online.renlenex.app.core.mvi.UiEffect

sealed interface MyPayslipsEffect : UiEffect {
  data class OpenDocument(val fileName: String, val html: String) : MyPayslipsEffect

  data class Message(val text: String) : MyPayslipsEffect
}
