/*
 * Lists three certificate issuing stages: Form, Preview and Issued.
 */
package online.renlenex.app.feature.certificates

enum class IssueStage { Form, Preview, Issued }
