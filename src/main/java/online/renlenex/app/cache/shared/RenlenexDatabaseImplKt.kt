@file:JvmName("RenlenexDatabaseImplKt")

package online.renlenex.app.cache.shared

import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import online.renlenex.app.cache.RenlenexDatabase
import kotlin.reflect.KClass

/**
 * Lets callers reach the schema and instance through RenlenexDatabase::class without naming the
 * internal implementation.
 */
internal val KClass<RenlenexDatabase>.schema: SqlSchema<QueryResult.Value<Unit>>
    get() = RenlenexDatabaseImpl.Schema

internal fun KClass<RenlenexDatabase>.newInstance(driver: SqlDriver): RenlenexDatabase =
    RenlenexDatabaseImpl(driver)
