/*
 * Binds onIntent to one ResultRunsViewModel as a one-argument function, so the screen can pass
 * intents as a plain callback.
 */
package online.renlenex.app.feature.exams

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

private class ResultRunsScreenOnIntentReference(receiver: ResultRunsViewModel) :
	FunctionReferenceImpl(
	1,
	receiver,
	ResultRunsViewModel::class.java, 
	"onIntent", 
	"onIntent(Lonline/renlenex/app/feature/exams/ResultRunsIntent;)V", 
	0
), Function1<ResultRunsIntent, Any?> {
	/**
	 * The cast holds because the constructor only accepts a ResultRunsViewModel as receiver.
	 */
	override fun invoke(p1: ResultRunsIntent) =
		(receiver as ResultRunsViewModel).onIntent(p1)
}
