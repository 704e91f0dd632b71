package online.renlenex.app.di

import org.koin.core.KoinApplication
import org.koin.core.context.startKoin

/**
 * Starts Koin once per process. Safe to call multiple times — only the first
 * call has effect.
 */
private var started = false

fun initKoin(appDeclaration: KoinApplication.() -> Unit = {}) {
    if (started) return
    // The flag is set before startKoin runs, so a start that throws is never retried.
    started = true
    startKoin {
        appDeclaration()
        modules(appModules() + platformModule())
    }
}
