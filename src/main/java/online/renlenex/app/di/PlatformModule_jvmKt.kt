package online.renlenex.app.di

import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.driver.jdbc.sqlite.JdbcSqliteDriver

import com.russhwolf.settings.PreferencesSettings
import com.russhwolf.settings.Settings

import java.io.File
import java.util.prefs.Preferences

import online.renlenex.app.cache.RenlenexDatabase

import org.koin.core.module.Module
import org.koin.dsl.module

/** JVM (desktop) bindings for [Settings] + [RenlenexDatabase]. */
fun platformModule(): Module = module {
    single<Settings> {
        // The slash makes nested nodes, online then renlenex, under the per-user preferences root.
        val prefs = Preferences.userRoot().node("online/renlenex")
        PreferencesSettings(prefs)
    }
    single<RenlenexDatabase> {
        // Desktop writes to ~/.renlenex/renlenex.db. The parent directory is
        // created if it is missing.
        val home = System.getProperty("user.home")
        val dbFile = File(home, ".renlenex/renlenex.db")
        dbFile.parentFile?.mkdirs()
        // Checked before the driver is built, because SQLite creates the file when it opens it and
        // it would always look existing afterwards.
        val fresh = !dbFile.exists()

        val driver: SqlDriver = JdbcSqliteDriver("jdbc:sqlite:${dbFile.absolutePath}")
        // Create the schema only when the database file did not exist yet.
        if (fresh) RenlenexDatabase.Schema.create(driver)
        RenlenexDatabase(driver)
    }
}
