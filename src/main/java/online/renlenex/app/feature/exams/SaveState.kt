/*
 * Stages of a save: idle, in progress, succeeded or failed.
 */
package online.renlenex.app.feature.exams

enum class SaveState { Idle, Saving, Saved, Failed }
