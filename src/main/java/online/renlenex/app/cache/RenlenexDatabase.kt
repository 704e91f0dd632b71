/*
 * Declares the database entry point: a Transacter that exposes the student queries, with both its
 * schema and its construction from a SqlDriver handed to helpers keyed on this interface's class.
 */
package online.renlenex.app.cache

import app.cash.sqldelight.Transacter
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import online.renlenex.app.cache.shared.schema
import online.renlenex.app.cache.shared.newInstance

public interface RenlenexDatabase : Transacter {
  public val studentQueries: StudentQueries

  public companion object {
    public val Schema: SqlSchema<QueryResult.Value<Unit>>
      get() = RenlenexDatabase::class.schema

    public operator fun invoke(driver: SqlDriver): RenlenexDatabase =
        RenlenexDatabase::class.newInstance(driver)
  }
}
