/*
 * Backs the RenlenexDatabase interface with a SQLDelight transacter and a StudentQueries object
 * that share the same driver, plus a version 1 schema. The schema's create step builds the
 * StudentEntity table and its campusId index, and it has to run on a fresh database before any
 * student query touches that table. Its migrate step returns at once without running any
 * statements.
 */
package online.renlenex.app.cache.shared

import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.AfterVersion
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import online.renlenex.app.cache.RenlenexDatabase
import online.renlenex.app.cache.StudentQueries

internal class RenlenexDatabaseImpl(
    driver: SqlDriver,
) : TransacterImpl(driver), RenlenexDatabase {
    override val studentQueries: StudentQueries = StudentQueries(driver)

    public object Schema : SqlSchema<QueryResult.Value<Unit>> {
        override val version: Long
            get() = 1

        override fun create(driver: SqlDriver): QueryResult.Value<Unit> {
            // trimMargin strips everything up to each leading "|", so the driver gets the SQL
            // without the indentation. The final 0 is the bind-parameter count, because the
            // statement binds no values.
            driver.execute(null, """
                |CREATE TABLE StudentEntity (
                |    id             INTEGER NOT NULL PRIMARY KEY,
                |    campusId       INTEGER NOT NULL,
                |    admissionNo    TEXT    NOT NULL,
                |    status         TEXT    NOT NULL,
                |    currentBalance TEXT    NOT NULL,
                |    firstName      TEXT    NOT NULL,
                |    lastName       TEXT,
                |    phone          TEXT
                |)
                """.trimMargin(), 0)
            // Runs after the table exists, since the index refers to StudentEntity.
            driver.execute(null, "CREATE INDEX studentEntity_campus ON StudentEntity(campusId)", 0)
            return QueryResult.Unit
        }

        override fun migrate(
            driver: SqlDriver,
            oldVersion: Long,
            newVersion: Long,
            vararg callbacks: AfterVersion,
        ): QueryResult.Value<Unit> = QueryResult.Unit
    }
}
