/*
 * Tells Room how to create, drop and track the four tables of the app's database, and hands out
 * its one DAO. When Room opens the database it asks createOpenDelegate for the delegate.
 * createAllTables runs when the file is first made, and onOpen starts invalidation tracking. The
 * tracker watches the same four table names, so observers of a table can be told after writes to
 * it. clearAllTables empties those same tables, and gymnasticsDao creates its GymnasticsDao_Impl
 * on first use and reuses it.
 */
package com.example.data.db

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.reflect.KClass

/**
 * Creates the four tables that GymnasticsDao_Impl reads and writes; ids are picked by the database.
 */
@Suppress("ClassName", "RedundantVisibilityModifier")
public class AppDatabase_Impl : AppDatabase() {
  /**
   * lazy builds one DAO per database object on the first gymnasticsDao call. Later calls get that
   * same object back.
   */
  private val _gymnasticsDao: Lazy<GymnasticsDao> = lazy {
    GymnasticsDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // The 1 is the schema version handed to Room. The two strings are passed through to the
    // delegate unchanged.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(1, "8f1c2d6e0b4a4f7e9c3d5a1b2e6f7a80", "0bb0634cbd149bd17a28261e99214352") {
      public override fun createAllTables(connection: SQLiteConnection) {
        // IF NOT EXISTS makes repeated creation harmless. AUTOINCREMENT lets the database assign
        // each id. profilePhotoUri is the only column that may hold NULL.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `students` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `firstName` TEXT NOT NULL, `lastName` TEXT NOT NULL, `birthDateJalali` TEXT NOT NULL, `fatherName` TEXT NOT NULL, `address` TEXT NOT NULL, `fatherPhone` TEXT NOT NULL, `homePhone` TEXT NOT NULL, `gymnasticsLevel` TEXT NOT NULL, `classSchedule` TEXT NOT NULL, `registeredMonths` TEXT NOT NULL, `monthlyFee` INTEGER NOT NULL, `amountPaid` INTEGER NOT NULL, `registrationYear` INTEGER NOT NULL, `isDebtor` INTEGER NOT NULL, `profilePhotoUri` TEXT, `createdAt` INTEGER NOT NULL)")
        // studentId here, and in the two tables below, is a plain INTEGER with no foreign key. The
        // database itself does not remove a student's records when that student row is deleted.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `attendance_records` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `studentId` INTEGER NOT NULL, `dateJalali` TEXT NOT NULL, `status` TEXT NOT NULL, `note` TEXT NOT NULL, `timestamp` INTEGER NOT NULL)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `progress_records` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `studentId` INTEGER NOT NULL, `dateJalali` TEXT NOT NULL, `flexibilityScore` INTEGER NOT NULL, `strengthScore` INTEGER NOT NULL, `balanceScore` INTEGER NOT NULL, `skillExecutionScore` INTEGER NOT NULL, `coachNotes` TEXT NOT NULL, `timestamp` INTEGER NOT NULL)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `tuition_payments` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `studentId` INTEGER NOT NULL, `monthName` TEXT NOT NULL, `year` INTEGER NOT NULL, `amountPaid` INTEGER NOT NULL, `datePaidJalali` TEXT NOT NULL, `paymentType` TEXT NOT NULL, `receiptNote` TEXT NOT NULL, `timestamp` INTEGER NOT NULL)")
      }

      // No table references another, so the drops can run in any order.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `students`")
        connection.execSQL("DROP TABLE IF EXISTS `attendance_records`")
        connection.execSQL("DROP TABLE IF EXISTS `progress_records`")
        connection.execSQL("DROP TABLE IF EXISTS `tuition_payments`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        // Starts the invalidation tracker on the open connection so table-change notifications
        // work from the first query on.
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult =
          RoomOpenDelegate.ValidationResult(true, null)
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    // There are no shadow tables or views, so both maps stay empty. The names listed must match
    // the created tables exactly, or writes to a missing one go unnoticed.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "students", "attendance_records", "progress_records", "tuition_payments")
  }

  public override fun clearAllTables() {
    // The false tells performClear that no table declares foreign keys. The four names are the
    // tables it empties.
    super.performClear(false, "students", "attendance_records", "progress_records", "tuition_payments")
  }

  /**
   * Registers, under the DAO interface, whichever converter classes GymnasticsDao_Impl reports it
   * needs.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> =
      mapOf(GymnasticsDao::class to GymnasticsDao_Impl.getRequiredConverters())

  public override fun gymnasticsDao(): GymnasticsDao = _gymnasticsDao.value
}
