/*
 * Empty marker interface; pass rule effects need only be UiEffect subtypes.
 */
package online.renlenex.app.feature.exams

import online.renlenex.app.core.mvi.UiEffect

interface PassRuleEffect : UiEffect
