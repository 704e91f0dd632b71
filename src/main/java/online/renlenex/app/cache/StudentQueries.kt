/*
 * Runs the SQL for the StudentEntity table through a SqlDriver: two reads sorted by admissionNo,
 * one of them filtered by campus, plus an upsert and two deletes. Each read has two forms, one
 * taking a mapper over the eight columns and one building StudentEntity through that mapper. Each
 * write runs its statement and then notifies listeners on StudentEntity, the table both reads
 * watch, so live queries re-run after every change.
 */
package online.renlenex.app.cache

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

@Suppress("UNNECESSARY_NOT_NULL_ASSERTION")
public class StudentQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Columns are read by position, 0 to 7, in SELECT order; the first six are non-null asserted, so
   * a NULL in any of them throws, while lastName and phone pass through as null.
   */
  public fun <T : Any> selectAll(mapper: (
    id: Long,
    campusId: Long,
    admissionNo: String,
    status: String,
    currentBalance: String,
    firstName: String,
    lastName: String?,
    phone: String?,
  ) -> T): Query<T> = Query(-221655778, arrayOf("StudentEntity"), driver, "Student.sq", "selectAll", "SELECT StudentEntity.id, StudentEntity.campusId, StudentEntity.admissionNo, StudentEntity.status, StudentEntity.currentBalance, StudentEntity.firstName, StudentEntity.lastName, StudentEntity.phone FROM StudentEntity ORDER BY admissionNo") { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getString(5)!!,
      cursor.getString(6),
      cursor.getString(7)
    )
  }

  public fun selectAll(): Query<StudentEntity> = selectAll { id, campusId, admissionNo, status,
      currentBalance, firstName, lastName, phone ->
    StudentEntity(
      id,
      campusId,
      admissionNo,
      status,
      currentBalance,
      firstName,
      lastName,
      phone
    )
  }

  public fun <T : Any> selectByCampus(campusId: Long, mapper: (
    id: Long,
    campusId: Long,
    admissionNo: String,
    status: String,
    currentBalance: String,
    firstName: String,
    lastName: String?,
    phone: String?,
  ) -> T): Query<T> = SelectByCampusQuery(campusId) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getString(5)!!,
      cursor.getString(6),
      cursor.getString(7)
    )
  }

  /**
   * The mapper names its second parameter campusId_ so that it does not shadow this function's
   * campusId argument.
   */
  public fun selectByCampus(campusId: Long): Query<StudentEntity> = selectByCampus(campusId) { id,
      campusId_, admissionNo, status, currentBalance, firstName, lastName, phone ->
    StudentEntity(
      id,
      campusId_,
      admissionNo,
      status,
      currentBalance,
      firstName,
      lastName,
      phone
    )
  }

  /**
   * INSERT OR REPLACE deletes any row that clashes on a unique or primary key and then inserts
   * this one, so an existing student is overwritten instead of rejected.
   */
  public fun upsert(
    id: Long?,
    campusId: Long,
    admissionNo: String,
    status: String,
    currentBalance: String,
    firstName: String,
    lastName: String?,
    phone: String?,
  ): QueryResult<Long> {
    val result = driver.execute(-1818557002, """
        |INSERT OR REPLACE INTO StudentEntity(id, campusId, admissionNo, status, currentBalance, firstName, lastName, phone)
        |VALUES (?, ?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 8) {
          bindLong(0, id)
          bindLong(1, campusId)
          bindString(2, admissionNo)
          bindString(3, status)
          bindString(4, currentBalance)
          bindString(5, firstName)
          bindString(6, lastName)
          bindString(7, phone)
        }
    // The emitted table name wakes every query registered on StudentEntity, so both selectAll and
    // selectByCampus reload.
    notifyQueries(-1818557002) { emit -> emit("StudentEntity") }
    return result
  }

  /**
   * A campus with no students deletes nothing, but listeners are still notified.
   */
  public fun deleteByCampus(campusId: Long): QueryResult<Long> {
    val result = driver.execute(-1954247576, """DELETE FROM StudentEntity WHERE campusId = ?""", 1)
        {
      bindLong(0, campusId)
    }
    notifyQueries(-1954247576) { emit -> emit("StudentEntity") }
    return result
  }

  /**
   * Takes no bound parameters, so the parameter count is zero, and notifies listeners like the
   * other writes.
   */
  public fun deleteAll(): QueryResult<Long> {
    val result = driver.execute(1135610383, """DELETE FROM StudentEntity""", 0)
    notifyQueries(1135610383) { emit -> emit("StudentEntity") }
    return result
  }

  /**
   * Stores campusId so that each re-execution binds the same campus, and registers listeners on
   * the whole StudentEntity table, so a write to any campus triggers a reload.
   */
  private inner class SelectByCampusQuery<out T : Any>(
    public val campusId: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("StudentEntity", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("StudentEntity", listener = listener)
    }

    /**
     * The cursor mapper here comes from Query and wraps the column mapper that was given to
     * selectByCampus.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1051024057, """SELECT StudentEntity.id, StudentEntity.campusId, StudentEntity.admissionNo, StudentEntity.status, StudentEntity.currentBalance, StudentEntity.firstName, StudentEntity.lastName, StudentEntity.phone FROM StudentEntity WHERE campusId = ? ORDER BY admissionNo""",
        mapper, 1) {
      bindLong(0, campusId)
    }

    override fun toString(): String = "Student.sq:selectByCampus"
  }
}
