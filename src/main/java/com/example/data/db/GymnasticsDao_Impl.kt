/*
 * Maps Student, AttendanceRecord, ProgressRecord and TuitionPayment objects to SQL rows and back,
 * implementing GymnasticsDao over one RoomDatabase. Writes use insert, delete and update adapters
 * built once in init. Each adapter pairs an SQL statement with a bind function that fills its
 * placeholders in a fixed column order, and every write runs through performSuspending in a
 * writable transaction. Reads prepare a SELECT, find columns by name, step through the rows and
 * rebuild entities. Most reads are wrapped in createFlow, so they run again whenever their named
 * table changes, while getStudentById reads once. AttendanceStatus is stored as text through two
 * private converters that must stay in step with each other.
 */
package com.example.data.db

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.example.data.model.AttendanceRecord
import com.example.data.model.AttendanceStatus
import com.example.data.model.ProgressRecord
import com.example.data.model.Student
import com.example.data.model.TuitionPayment
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Every public method overrides GymnasticsDao, and all of them go through the single database
 * passed to the constructor; adapters get a connection per call rather than holding one.
 */
@Suppress("ClassName", "RedundantVisibilityModifier", "RemoveRedundantBackticks", "SimpleRedundantLet", "UNCHECKED_CAST", "LocalVariableName")
public class GymnasticsDao_Impl(
  __db: RoomDatabase,
) : GymnasticsDao {
  /**
   * The database that every write and every flow query runs against; each call obtains its
   * connection from here through performSuspending or createFlow.
   */
  private val __db: RoomDatabase

  /**
   * Insert adapters for the four entity types, built once in init and reused for every call with a
   * fresh entity bound each time.
   */
  private val __insertAdapterOfStudent: EntityInsertAdapter<Student>
  private val __insertAdapterOfAttendanceRecord: EntityInsertAdapter<AttendanceRecord>
  private val __insertAdapterOfProgressRecord: EntityInsertAdapter<ProgressRecord>
  private val __insertAdapterOfTuitionPayment: EntityInsertAdapter<TuitionPayment>
  /**
   * Delete adapters match rows by id only, so every other field of the entity passed in is
   * ignored.
   */
  private val __deleteAdapterOfStudent: EntityDeleteOrUpdateAdapter<Student>
  private val __deleteAdapterOfProgressRecord: EntityDeleteOrUpdateAdapter<ProgressRecord>
  /**
   * Update adapter for Student; it rewrites every column of the row whose id matches the entity's
   * id.
   */
  private val __updateAdapterOfStudent: EntityDeleteOrUpdateAdapter<Student>
  init {
    this.__db = __db
    this.__insertAdapterOfStudent = object : EntityInsertAdapter<Student>() {
      // An id of 0 passes through nullif as NULL, so a new Student is stored without the literal
      // key 0; any other id is written as given. With OR REPLACE, if that key already exists, the
      // old row is deleted and the new one is inserted instead of the insert failing.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `students` (`id`,`firstName`,`lastName`,`birthDateJalali`,`fatherName`,`address`,`fatherPhone`,`homePhone`,`gymnasticsLevel`,`classSchedule`,`registeredMonths`,`monthlyFee`,`amountPaid`,`registrationYear`,`isDebtor`,`profilePhotoUri`,`createdAt`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Placeholders are numbered from 1 and must follow the column list in the query text
      // exactly; adding or reordering a Student column means changing this query, this bind, the
      // update adapter and every reader's constructor call together.
      protected override fun bind(statement: SQLiteStatement, entity: Student) {
        // Bound even when it is 0, because the nullif in the SQL, not this code, decides whether
        // the id becomes NULL.
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.firstName)
        statement.bindText(3, entity.lastName)
        statement.bindText(4, entity.birthDateJalali)
        statement.bindText(5, entity.fatherName)
        statement.bindText(6, entity.address)
        statement.bindText(7, entity.fatherPhone)
        statement.bindText(8, entity.homePhone)
        statement.bindText(9, entity.gymnasticsLevel)
        statement.bindText(10, entity.classSchedule)
        statement.bindText(11, entity.registeredMonths)
        statement.bindLong(12, entity.monthlyFee)
        statement.bindLong(13, entity.amountPaid)
        // registrationYear is an Int, but integer binding takes a Long, so it is widened here;
        // readers narrow it back with toInt().
        statement.bindLong(14, entity.registrationYear.toLong())
        // The Boolean is stored as 1 or 0; readers treat any nonzero value as true, so a stored 2
        // would also read back as true.
        val _tmp: Int = if (entity.isDebtor) 1 else 0
        statement.bindLong(15, _tmp.toLong())
        // profilePhotoUri is the only nullable Student field; null is bound as SQL NULL, and
        // readers check isNull to turn it back into null.
        val _tmpProfilePhotoUri: String? = entity.profilePhotoUri
        if (_tmpProfilePhotoUri == null) {
          statement.bindNull(16)
        } else {
          statement.bindText(16, _tmpProfilePhotoUri)
        }
        // createdAt is bound unchanged as a Long and is the last of the 17 placeholders.
        statement.bindLong(17, entity.createdAt)
      }
    }
    // Attendance rows are written through OR REPLACE, which is what lets insertOrUpdateAttendance
    // overwrite an existing record that has the same id.
    this.__insertAdapterOfAttendanceRecord = object : EntityInsertAdapter<AttendanceRecord>() {
      // As with students, an id of 0 becomes NULL through nullif, so a new record gets a key
      // chosen by the database instead of 0.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `attendance_records` (`id`,`studentId`,`dateJalali`,`status`,`note`,`timestamp`) VALUES (nullif(?, 0),?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: AttendanceRecord) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.studentId)
        statement.bindText(3, entity.dateJalali)
        // The status is written as its name (PRESENT, ABSENT, EXCUSED or LATE) rather than an
        // ordinal, so the stored text stays valid if the enum constants are reordered, but
        // renaming one breaks reading old rows.
        val _tmp: String = __AttendanceStatus_enumToString(entity.status)
        statement.bindText(4, _tmp)
        // note and dateJalali are bound as non-null text; no null branch exists for them, unlike
        // the Student photo URI.
        statement.bindText(5, entity.note)
        statement.bindLong(6, entity.timestamp)
      }
    }
    // Progress rows use the same nullif handling of a zero id and the same replace-on-conflict
    // rule as the other insert adapters.
    this.__insertAdapterOfProgressRecord = object : EntityInsertAdapter<ProgressRecord>() {
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `progress_records` (`id`,`studentId`,`dateJalali`,`flexibilityScore`,`strengthScore`,`balanceScore`,`skillExecutionScore`,`coachNotes`,`timestamp`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: ProgressRecord) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.studentId)
        statement.bindText(3, entity.dateJalali)
        // The four scores are Ints widened to Long for binding; getProgressForStudent narrows them
        // back with toInt().
        statement.bindLong(4, entity.flexibilityScore.toLong())
        statement.bindLong(5, entity.strengthScore.toLong())
        statement.bindLong(6, entity.balanceScore.toLong())
        statement.bindLong(7, entity.skillExecutionScore.toLong())
        statement.bindText(8, entity.coachNotes)
        statement.bindLong(9, entity.timestamp)
      }
    }
    // Payment rows follow the same pattern: a zero id becomes NULL, and an existing id is
    // replaced.
    this.__insertAdapterOfTuitionPayment = object : EntityInsertAdapter<TuitionPayment>() {
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `tuition_payments` (`id`,`studentId`,`monthName`,`year`,`amountPaid`,`datePaidJalali`,`paymentType`,`receiptNote`,`timestamp`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: TuitionPayment) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.studentId)
        statement.bindText(3, entity.monthName)
        // year is an Int widened to Long; amountPaid below is already a Long and is bound
        // directly.
        statement.bindLong(4, entity.year.toLong())
        statement.bindLong(5, entity.amountPaid)
        statement.bindText(6, entity.datePaidJalali)
        statement.bindText(7, entity.paymentType)
        statement.bindText(8, entity.receiptNote)
        statement.bindLong(9, entity.timestamp)
      }
    }
    // Deletes the Student row whose id equals the entity's id.
    this.__deleteAdapterOfStudent = object : EntityDeleteOrUpdateAdapter<Student>() {
      protected override fun createQuery(): String = "DELETE FROM `students` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: Student) {
        // Only the id is read from the entity; a Student whose id is not in the table deletes
        // nothing and raises no error.
        statement.bindLong(1, entity.id)
      }
    }
    // Deletes one progress row by id, with the same id-only matching as the Student delete
    // adapter.
    this.__deleteAdapterOfProgressRecord = object : EntityDeleteOrUpdateAdapter<ProgressRecord>() {
      protected override fun createQuery(): String = "DELETE FROM `progress_records` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: ProgressRecord) {
        // Any scores or notes on the passed ProgressRecord play no part in choosing the row.
        statement.bindLong(1, entity.id)
      }
    }
    this.__updateAdapterOfStudent = object : EntityDeleteOrUpdateAdapter<Student>() {
      // The id appears twice, once in SET and once in WHERE. OR REPLACE means that if the new
      // values collide with a uniqueness constraint on another row, that row is removed instead of
      // the update failing.
      protected override fun createQuery(): String = "UPDATE OR REPLACE `students` SET `id` = ?,`firstName` = ?,`lastName` = ?,`birthDateJalali` = ?,`fatherName` = ?,`address` = ?,`fatherPhone` = ?,`homePhone` = ?,`gymnasticsLevel` = ?,`classSchedule` = ?,`registeredMonths` = ?,`monthlyFee` = ?,`amountPaid` = ?,`registrationYear` = ?,`isDebtor` = ?,`profilePhotoUri` = ?,`createdAt` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: Student) {
        // Placeholder 1 sets id to the entity's own id, so the key is rewritten with the value it
        // already had.
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.firstName)
        statement.bindText(3, entity.lastName)
        statement.bindText(4, entity.birthDateJalali)
        statement.bindText(5, entity.fatherName)
        statement.bindText(6, entity.address)
        statement.bindText(7, entity.fatherPhone)
        statement.bindText(8, entity.homePhone)
        statement.bindText(9, entity.gymnasticsLevel)
        statement.bindText(10, entity.classSchedule)
        statement.bindText(11, entity.registeredMonths)
        statement.bindLong(12, entity.monthlyFee)
        statement.bindLong(13, entity.amountPaid)
        statement.bindLong(14, entity.registrationYear.toLong())
        val _tmp: Int = if (entity.isDebtor) 1 else 0
        statement.bindLong(15, _tmp.toLong())
        val _tmpProfilePhotoUri: String? = entity.profilePhotoUri
        if (_tmpProfilePhotoUri == null) {
          statement.bindNull(16)
        } else {
          statement.bindText(16, _tmpProfilePhotoUri)
        }
        statement.bindLong(17, entity.createdAt)
        // Placeholder 18 feeds the WHERE clause. With 42 bound at both 1 and 18, the row with id
        // 42 is updated in place; if no row has id 42, nothing changes and no row is inserted.
        statement.bindLong(18, entity.id)
      }
    }
  }

  /**
   * The flags false, true request a writable connection inside a transaction. insertAndReturnId
   * gives the row id of the inserted row, which for a Student passed with id 0 is the key the
   * database assigned, while the passed object still holds 0.
   */
  public override suspend fun insertStudent(student: Student): Long = performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfStudent.insertAndReturnId(_connection, student)
    _result
  }

  /**
   * Writes one record; calling it again with the same nonzero id replaces the stored record,
   * because the insert adapter uses OR REPLACE.
   */
  public override suspend fun insertOrUpdateAttendance(attendance: AttendanceRecord): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfAttendanceRecord.insert(_connection, attendance)
  }

  /**
   * The whole list is inserted inside one transaction, so an exception on any record rolls back
   * the others; an empty list writes nothing.
   */
  public override suspend fun insertAttendanceList(records: List<AttendanceRecord>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfAttendanceRecord.insert(_connection, records)
  }

  /**
   * Adds or replaces a single progress record in its own write transaction.
   */
  public override suspend fun insertProgressRecord(progress: ProgressRecord): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfProgressRecord.insert(_connection, progress)
  }

  /**
   * Adds or replaces a single payment record; the generated key is not returned, unlike
   * insertStudent.
   */
  public override suspend fun insertTuitionPayment(payment: TuitionPayment): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfTuitionPayment.insert(_connection, payment)
  }

  /**
   * Deletes by the entity's id through the delete adapter; the affected-row count from handle is
   * not returned, so callers cannot tell whether a row existed.
   */
  public override suspend fun deleteStudent(student: Student): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfStudent.handle(_connection, student)
  }

  /**
   * Same id-only delete for progress records; other fields of the argument are not compared.
   */
  public override suspend fun deleteProgressRecord(progress: ProgressRecord): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfProgressRecord.handle(_connection, progress)
  }

  /**
   * Rewrites all columns of the matching row; unlike insertStudent, it never adds a row when the
   * id is absent.
   */
  public override suspend fun updateStudent(student: Student): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfStudent.handle(_connection, student)
  }

  /**
   * Emits the full student list sorted by last name, with first name breaking ties, and emits
   * again after writes to the students table.
   */
  public override fun getAllStudents(): Flow<List<Student>> {
    val _sql: String = "SELECT * FROM students ORDER BY lastName ASC, firstName ASC"
    // The false argument means the query is not wrapped in a transaction; only students is listed,
    // so changes to attendance, progress or payment rows do not trigger a re-query.
    return createFlow(__db, false, arrayOf("students")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Columns are found by name rather than position, so SELECT * works whatever the table's
        // column order; a missing column throws before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfFirstName: Int = getColumnIndexOrThrow(_stmt, "firstName")
        val _columnIndexOfLastName: Int = getColumnIndexOrThrow(_stmt, "lastName")
        val _columnIndexOfBirthDateJalali: Int = getColumnIndexOrThrow(_stmt, "birthDateJalali")
        val _columnIndexOfFatherName: Int = getColumnIndexOrThrow(_stmt, "fatherName")
        val _columnIndexOfAddress: Int = getColumnIndexOrThrow(_stmt, "address")
        val _columnIndexOfFatherPhone: Int = getColumnIndexOrThrow(_stmt, "fatherPhone")
        val _columnIndexOfHomePhone: Int = getColumnIndexOrThrow(_stmt, "homePhone")
        val _columnIndexOfGymnasticsLevel: Int = getColumnIndexOrThrow(_stmt, "gymnasticsLevel")
        val _columnIndexOfClassSchedule: Int = getColumnIndexOrThrow(_stmt, "classSchedule")
        val _columnIndexOfRegisteredMonths: Int = getColumnIndexOrThrow(_stmt, "registeredMonths")
        val _columnIndexOfMonthlyFee: Int = getColumnIndexOrThrow(_stmt, "monthlyFee")
        val _columnIndexOfAmountPaid: Int = getColumnIndexOrThrow(_stmt, "amountPaid")
        val _columnIndexOfRegistrationYear: Int = getColumnIndexOrThrow(_stmt, "registrationYear")
        val _columnIndexOfIsDebtor: Int = getColumnIndexOrThrow(_stmt, "isDebtor")
        val _columnIndexOfProfilePhotoUri: Int = getColumnIndexOrThrow(_stmt, "profilePhotoUri")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        // An empty students table yields an empty list, never null.
        val _result: MutableList<Student> = mutableListOf()
        // step() moves to the next row and returns false after the last one, which ends the loop.
        while (_stmt.step()) {
          val _item: Student
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpFirstName: String
          _tmpFirstName = _stmt.getText(_columnIndexOfFirstName)
          val _tmpLastName: String
          _tmpLastName = _stmt.getText(_columnIndexOfLastName)
          val _tmpBirthDateJalali: String
          _tmpBirthDateJalali = _stmt.getText(_columnIndexOfBirthDateJalali)
          val _tmpFatherName: String
          _tmpFatherName = _stmt.getText(_columnIndexOfFatherName)
          val _tmpAddress: String
          _tmpAddress = _stmt.getText(_columnIndexOfAddress)
          val _tmpFatherPhone: String
          _tmpFatherPhone = _stmt.getText(_columnIndexOfFatherPhone)
          val _tmpHomePhone: String
          _tmpHomePhone = _stmt.getText(_columnIndexOfHomePhone)
          val _tmpGymnasticsLevel: String
          _tmpGymnasticsLevel = _stmt.getText(_columnIndexOfGymnasticsLevel)
          val _tmpClassSchedule: String
          _tmpClassSchedule = _stmt.getText(_columnIndexOfClassSchedule)
          val _tmpRegisteredMonths: String
          _tmpRegisteredMonths = _stmt.getText(_columnIndexOfRegisteredMonths)
          val _tmpMonthlyFee: Long
          _tmpMonthlyFee = _stmt.getLong(_columnIndexOfMonthlyFee)
          val _tmpAmountPaid: Long
          _tmpAmountPaid = _stmt.getLong(_columnIndexOfAmountPaid)
          val _tmpRegistrationYear: Int
          // Narrowed from Long to Int; a value outside the Int range keeps only its low 32 bits,
          // for example 4294967297 reads as 1.
          _tmpRegistrationYear = _stmt.getLong(_columnIndexOfRegistrationYear).toInt()
          val _tmpIsDebtor: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsDebtor).toInt()
          // Any nonzero stored value becomes true, which matches the 1 or 0 that the insert and
          // update adapters write.
          _tmpIsDebtor = _tmp != 0
          // Checked with isNull before reading, because profilePhotoUri is the one nullable
          // Student column; the other text columns are read as non-null String.
          val _tmpProfilePhotoUri: String?
          if (_stmt.isNull(_columnIndexOfProfilePhotoUri)) {
            _tmpProfilePhotoUri = null
          } else {
            _tmpProfilePhotoUri = _stmt.getText(_columnIndexOfProfilePhotoUri)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          // Arguments are positional and must follow the Student constructor's parameter order,
          // which here matches the column order of the insert query.
          _item = Student(_tmpId,_tmpFirstName,_tmpLastName,_tmpBirthDateJalali,_tmpFatherName,_tmpAddress,_tmpFatherPhone,_tmpHomePhone,_tmpGymnasticsLevel,_tmpClassSchedule,_tmpRegisteredMonths,_tmpMonthlyFee,_tmpAmountPaid,_tmpRegistrationYear,_tmpIsDebtor,_tmpProfilePhotoUri,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally keeps the statement from staying open when the flow is cancelled or a
        // getter throws.
        _stmt.close()
      }
    }
  }

  /**
   * Reads once, with no observation afterward. The flags true, false request a read-only
   * connection without a transaction.
   */
  public override suspend fun getStudentById(id: Long): Student? {
    val _sql: String = "SELECT * FROM students WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The id fills the single placeholder at index 1.
        _stmt.bindLong(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfFirstName: Int = getColumnIndexOrThrow(_stmt, "firstName")
        val _columnIndexOfLastName: Int = getColumnIndexOrThrow(_stmt, "lastName")
        val _columnIndexOfBirthDateJalali: Int = getColumnIndexOrThrow(_stmt, "birthDateJalali")
        val _columnIndexOfFatherName: Int = getColumnIndexOrThrow(_stmt, "fatherName")
        val _columnIndexOfAddress: Int = getColumnIndexOrThrow(_stmt, "address")
        val _columnIndexOfFatherPhone: Int = getColumnIndexOrThrow(_stmt, "fatherPhone")
        val _columnIndexOfHomePhone: Int = getColumnIndexOrThrow(_stmt, "homePhone")
        val _columnIndexOfGymnasticsLevel: Int = getColumnIndexOrThrow(_stmt, "gymnasticsLevel")
        val _columnIndexOfClassSchedule: Int = getColumnIndexOrThrow(_stmt, "classSchedule")
        val _columnIndexOfRegisteredMonths: Int = getColumnIndexOrThrow(_stmt, "registeredMonths")
        val _columnIndexOfMonthlyFee: Int = getColumnIndexOrThrow(_stmt, "monthlyFee")
        val _columnIndexOfAmountPaid: Int = getColumnIndexOrThrow(_stmt, "amountPaid")
        val _columnIndexOfRegistrationYear: Int = getColumnIndexOrThrow(_stmt, "registrationYear")
        val _columnIndexOfIsDebtor: Int = getColumnIndexOrThrow(_stmt, "isDebtor")
        val _columnIndexOfProfilePhotoUri: Int = getColumnIndexOrThrow(_stmt, "profilePhotoUri")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        // Only the first row is read; if step() finds none, the method returns null, for example
        // for an id that was deleted.
        val _result: Student?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpFirstName: String
          _tmpFirstName = _stmt.getText(_columnIndexOfFirstName)
          val _tmpLastName: String
          _tmpLastName = _stmt.getText(_columnIndexOfLastName)
          val _tmpBirthDateJalali: String
          _tmpBirthDateJalali = _stmt.getText(_columnIndexOfBirthDateJalali)
          val _tmpFatherName: String
          _tmpFatherName = _stmt.getText(_columnIndexOfFatherName)
          val _tmpAddress: String
          _tmpAddress = _stmt.getText(_columnIndexOfAddress)
          val _tmpFatherPhone: String
          _tmpFatherPhone = _stmt.getText(_columnIndexOfFatherPhone)
          val _tmpHomePhone: String
          _tmpHomePhone = _stmt.getText(_columnIndexOfHomePhone)
          val _tmpGymnasticsLevel: String
          _tmpGymnasticsLevel = _stmt.getText(_columnIndexOfGymnasticsLevel)
          val _tmpClassSchedule: String
          _tmpClassSchedule = _stmt.getText(_columnIndexOfClassSchedule)
          val _tmpRegisteredMonths: String
          _tmpRegisteredMonths = _stmt.getText(_columnIndexOfRegisteredMonths)
          val _tmpMonthlyFee: Long
          _tmpMonthlyFee = _stmt.getLong(_columnIndexOfMonthlyFee)
          val _tmpAmountPaid: Long
          _tmpAmountPaid = _stmt.getLong(_columnIndexOfAmountPaid)
          val _tmpRegistrationYear: Int
          _tmpRegistrationYear = _stmt.getLong(_columnIndexOfRegistrationYear).toInt()
          val _tmpIsDebtor: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsDebtor).toInt()
          _tmpIsDebtor = _tmp != 0
          val _tmpProfilePhotoUri: String?
          if (_stmt.isNull(_columnIndexOfProfilePhotoUri)) {
            _tmpProfilePhotoUri = null
          } else {
            _tmpProfilePhotoUri = _stmt.getText(_columnIndexOfProfilePhotoUri)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _result = Student(_tmpId,_tmpFirstName,_tmpLastName,_tmpBirthDateJalali,_tmpFatherName,_tmpAddress,_tmpFatherPhone,_tmpHomePhone,_tmpGymnasticsLevel,_tmpClassSchedule,_tmpRegisteredMonths,_tmpMonthlyFee,_tmpAmountPaid,_tmpRegistrationYear,_tmpIsDebtor,_tmpProfilePhotoUri,_tmpCreatedAt)
        } else {
          _result = null
        }
        // The Student or null becomes the block's value and so the return value of
        // performSuspending.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same query and mapping as getStudentById, but wrapped in createFlow, so it re-emits after any
   * write to students, including writes to other students.
   */
  public override fun observeStudentById(id: Long): Flow<Student?> {
    val _sql: String = "SELECT * FROM students WHERE id = ?"
    return createFlow(__db, false, arrayOf("students")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The id is bound once when the block runs, and each re-query after a change uses the same
        // id.
        _stmt.bindLong(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfFirstName: Int = getColumnIndexOrThrow(_stmt, "firstName")
        val _columnIndexOfLastName: Int = getColumnIndexOrThrow(_stmt, "lastName")
        val _columnIndexOfBirthDateJalali: Int = getColumnIndexOrThrow(_stmt, "birthDateJalali")
        val _columnIndexOfFatherName: Int = getColumnIndexOrThrow(_stmt, "fatherName")
        val _columnIndexOfAddress: Int = getColumnIndexOrThrow(_stmt, "address")
        val _columnIndexOfFatherPhone: Int = getColumnIndexOrThrow(_stmt, "fatherPhone")
        val _columnIndexOfHomePhone: Int = getColumnIndexOrThrow(_stmt, "homePhone")
        val _columnIndexOfGymnasticsLevel: Int = getColumnIndexOrThrow(_stmt, "gymnasticsLevel")
        val _columnIndexOfClassSchedule: Int = getColumnIndexOrThrow(_stmt, "classSchedule")
        val _columnIndexOfRegisteredMonths: Int = getColumnIndexOrThrow(_stmt, "registeredMonths")
        val _columnIndexOfMonthlyFee: Int = getColumnIndexOrThrow(_stmt, "monthlyFee")
        val _columnIndexOfAmountPaid: Int = getColumnIndexOrThrow(_stmt, "amountPaid")
        val _columnIndexOfRegistrationYear: Int = getColumnIndexOrThrow(_stmt, "registrationYear")
        val _columnIndexOfIsDebtor: Int = getColumnIndexOrThrow(_stmt, "isDebtor")
        val _columnIndexOfProfilePhotoUri: Int = getColumnIndexOrThrow(_stmt, "profilePhotoUri")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        // When the row has been deleted, null is emitted as a value; the flow keeps running and
        // can later emit the student again if a row with this id is inserted.
        val _result: Student?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpFirstName: String
          _tmpFirstName = _stmt.getText(_columnIndexOfFirstName)
          val _tmpLastName: String
          _tmpLastName = _stmt.getText(_columnIndexOfLastName)
          val _tmpBirthDateJalali: String
          _tmpBirthDateJalali = _stmt.getText(_columnIndexOfBirthDateJalali)
          val _tmpFatherName: String
          _tmpFatherName = _stmt.getText(_columnIndexOfFatherName)
          val _tmpAddress: String
          _tmpAddress = _stmt.getText(_columnIndexOfAddress)
          val _tmpFatherPhone: String
          _tmpFatherPhone = _stmt.getText(_columnIndexOfFatherPhone)
          val _tmpHomePhone: String
          _tmpHomePhone = _stmt.getText(_columnIndexOfHomePhone)
          val _tmpGymnasticsLevel: String
          _tmpGymnasticsLevel = _stmt.getText(_columnIndexOfGymnasticsLevel)
          val _tmpClassSchedule: String
          _tmpClassSchedule = _stmt.getText(_columnIndexOfClassSchedule)
          val _tmpRegisteredMonths: String
          _tmpRegisteredMonths = _stmt.getText(_columnIndexOfRegisteredMonths)
          val _tmpMonthlyFee: Long
          _tmpMonthlyFee = _stmt.getLong(_columnIndexOfMonthlyFee)
          val _tmpAmountPaid: Long
          _tmpAmountPaid = _stmt.getLong(_columnIndexOfAmountPaid)
          val _tmpRegistrationYear: Int
          _tmpRegistrationYear = _stmt.getLong(_columnIndexOfRegistrationYear).toInt()
          val _tmpIsDebtor: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsDebtor).toInt()
          _tmpIsDebtor = _tmp != 0
          val _tmpProfilePhotoUri: String?
          if (_stmt.isNull(_columnIndexOfProfilePhotoUri)) {
            _tmpProfilePhotoUri = null
          } else {
            _tmpProfilePhotoUri = _stmt.getText(_columnIndexOfProfilePhotoUri)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _result = Student(_tmpId,_tmpFirstName,_tmpLastName,_tmpBirthDateJalali,_tmpFatherName,_tmpAddress,_tmpFatherPhone,_tmpHomePhone,_tmpGymnasticsLevel,_tmpClassSchedule,_tmpRegisteredMonths,_tmpMonthlyFee,_tmpAmountPaid,_tmpRegistrationYear,_tmpIsDebtor,_tmpProfilePhotoUri,_tmpCreatedAt)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Uses the same row mapping as getAllStudents and re-emits after writes to students.
   */
  public override fun getDebtors(): Flow<List<Student>> {
    // A row is included if its stored isDebtor is 1 or amountPaid is below monthlyFee. For
    // example, monthlyFee 500000 with amountPaid 300000 is included even when isDebtor is 0.
    // Sorting is by last name only, so students who share a last name come back in no guaranteed
    // order.
    val _sql: String = "SELECT * FROM students WHERE isDebtor = 1 OR amountPaid < monthlyFee ORDER BY lastName ASC"
    return createFlow(__db, false, arrayOf("students")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfFirstName: Int = getColumnIndexOrThrow(_stmt, "firstName")
        val _columnIndexOfLastName: Int = getColumnIndexOrThrow(_stmt, "lastName")
        val _columnIndexOfBirthDateJalali: Int = getColumnIndexOrThrow(_stmt, "birthDateJalali")
        val _columnIndexOfFatherName: Int = getColumnIndexOrThrow(_stmt, "fatherName")
        val _columnIndexOfAddress: Int = getColumnIndexOrThrow(_stmt, "address")
        val _columnIndexOfFatherPhone: Int = getColumnIndexOrThrow(_stmt, "fatherPhone")
        val _columnIndexOfHomePhone: Int = getColumnIndexOrThrow(_stmt, "homePhone")
        val _columnIndexOfGymnasticsLevel: Int = getColumnIndexOrThrow(_stmt, "gymnasticsLevel")
        val _columnIndexOfClassSchedule: Int = getColumnIndexOrThrow(_stmt, "classSchedule")
        val _columnIndexOfRegisteredMonths: Int = getColumnIndexOrThrow(_stmt, "registeredMonths")
        val _columnIndexOfMonthlyFee: Int = getColumnIndexOrThrow(_stmt, "monthlyFee")
        val _columnIndexOfAmountPaid: Int = getColumnIndexOrThrow(_stmt, "amountPaid")
        val _columnIndexOfRegistrationYear: Int = getColumnIndexOrThrow(_stmt, "registrationYear")
        val _columnIndexOfIsDebtor: Int = getColumnIndexOrThrow(_stmt, "isDebtor")
        val _columnIndexOfProfilePhotoUri: Int = getColumnIndexOrThrow(_stmt, "profilePhotoUri")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<Student> = mutableListOf()
        while (_stmt.step()) {
          val _item: Student
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpFirstName: String
          _tmpFirstName = _stmt.getText(_columnIndexOfFirstName)
          val _tmpLastName: String
          _tmpLastName = _stmt.getText(_columnIndexOfLastName)
          val _tmpBirthDateJalali: String
          _tmpBirthDateJalali = _stmt.getText(_columnIndexOfBirthDateJalali)
          val _tmpFatherName: String
          _tmpFatherName = _stmt.getText(_columnIndexOfFatherName)
          val _tmpAddress: String
          _tmpAddress = _stmt.getText(_columnIndexOfAddress)
          val _tmpFatherPhone: String
          _tmpFatherPhone = _stmt.getText(_columnIndexOfFatherPhone)
          val _tmpHomePhone: String
          _tmpHomePhone = _stmt.getText(_columnIndexOfHomePhone)
          val _tmpGymnasticsLevel: String
          _tmpGymnasticsLevel = _stmt.getText(_columnIndexOfGymnasticsLevel)
          val _tmpClassSchedule: String
          _tmpClassSchedule = _stmt.getText(_columnIndexOfClassSchedule)
          val _tmpRegisteredMonths: String
          _tmpRegisteredMonths = _stmt.getText(_columnIndexOfRegisteredMonths)
          val _tmpMonthlyFee: Long
          _tmpMonthlyFee = _stmt.getLong(_columnIndexOfMonthlyFee)
          val _tmpAmountPaid: Long
          _tmpAmountPaid = _stmt.getLong(_columnIndexOfAmountPaid)
          val _tmpRegistrationYear: Int
          _tmpRegistrationYear = _stmt.getLong(_columnIndexOfRegistrationYear).toInt()
          val _tmpIsDebtor: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsDebtor).toInt()
          _tmpIsDebtor = _tmp != 0
          val _tmpProfilePhotoUri: String?
          if (_stmt.isNull(_columnIndexOfProfilePhotoUri)) {
            _tmpProfilePhotoUri = null
          } else {
            _tmpProfilePhotoUri = _stmt.getText(_columnIndexOfProfilePhotoUri)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _item = Student(_tmpId,_tmpFirstName,_tmpLastName,_tmpBirthDateJalali,_tmpFatherName,_tmpAddress,_tmpFatherPhone,_tmpHomePhone,_tmpGymnasticsLevel,_tmpClassSchedule,_tmpRegisteredMonths,_tmpMonthlyFee,_tmpAmountPaid,_tmpRegistrationYear,_tmpIsDebtor,_tmpProfilePhotoUri,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Observes students whose firstName, lastName, fatherName or fatherPhone contains query as a
   * substring, re-running after writes to students.
   */
  public override fun searchStudents(query: String): Flow<List<Student>> {
    // The SQL builds the pattern with '%' || ? || '%', so ah becomes %ah% and matches at any
    // position. An empty query becomes %% and matches every non-null value. A '%' or '_' inside
    // query also acts as a pattern character. With no ORDER BY, row order is left to SQLite.
    val _sql: String = "SELECT * FROM students WHERE firstName LIKE '%' || ? || '%' OR lastName LIKE '%' || ? || '%' OR fatherName LIKE '%' || ? || '%' OR fatherPhone LIKE '%' || ? || '%'"
    return createFlow(__db, false, arrayOf("students")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The same string is bound to placeholders 1 to 4, one per LIKE clause; adding or removing
        // a searched column means changing both the SQL and these binds.
        _stmt.bindText(_argIndex, query)
        _argIndex = 2
        _stmt.bindText(_argIndex, query)
        _argIndex = 3
        _stmt.bindText(_argIndex, query)
        _argIndex = 4
        _stmt.bindText(_argIndex, query)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfFirstName: Int = getColumnIndexOrThrow(_stmt, "firstName")
        val _columnIndexOfLastName: Int = getColumnIndexOrThrow(_stmt, "lastName")
        val _columnIndexOfBirthDateJalali: Int = getColumnIndexOrThrow(_stmt, "birthDateJalali")
        val _columnIndexOfFatherName: Int = getColumnIndexOrThrow(_stmt, "fatherName")
        val _columnIndexOfAddress: Int = getColumnIndexOrThrow(_stmt, "address")
        val _columnIndexOfFatherPhone: Int = getColumnIndexOrThrow(_stmt, "fatherPhone")
        val _columnIndexOfHomePhone: Int = getColumnIndexOrThrow(_stmt, "homePhone")
        val _columnIndexOfGymnasticsLevel: Int = getColumnIndexOrThrow(_stmt, "gymnasticsLevel")
        val _columnIndexOfClassSchedule: Int = getColumnIndexOrThrow(_stmt, "classSchedule")
        val _columnIndexOfRegisteredMonths: Int = getColumnIndexOrThrow(_stmt, "registeredMonths")
        val _columnIndexOfMonthlyFee: Int = getColumnIndexOrThrow(_stmt, "monthlyFee")
        val _columnIndexOfAmountPaid: Int = getColumnIndexOrThrow(_stmt, "amountPaid")
        val _columnIndexOfRegistrationYear: Int = getColumnIndexOrThrow(_stmt, "registrationYear")
        val _columnIndexOfIsDebtor: Int = getColumnIndexOrThrow(_stmt, "isDebtor")
        val _columnIndexOfProfilePhotoUri: Int = getColumnIndexOrThrow(_stmt, "profilePhotoUri")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<Student> = mutableListOf()
        while (_stmt.step()) {
          val _item: Student
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpFirstName: String
          _tmpFirstName = _stmt.getText(_columnIndexOfFirstName)
          val _tmpLastName: String
          _tmpLastName = _stmt.getText(_columnIndexOfLastName)
          val _tmpBirthDateJalali: String
          _tmpBirthDateJalali = _stmt.getText(_columnIndexOfBirthDateJalali)
          val _tmpFatherName: String
          _tmpFatherName = _stmt.getText(_columnIndexOfFatherName)
          val _tmpAddress: String
          _tmpAddress = _stmt.getText(_columnIndexOfAddress)
          val _tmpFatherPhone: String
          _tmpFatherPhone = _stmt.getText(_columnIndexOfFatherPhone)
          val _tmpHomePhone: String
          _tmpHomePhone = _stmt.getText(_columnIndexOfHomePhone)
          val _tmpGymnasticsLevel: String
          _tmpGymnasticsLevel = _stmt.getText(_columnIndexOfGymnasticsLevel)
          val _tmpClassSchedule: String
          _tmpClassSchedule = _stmt.getText(_columnIndexOfClassSchedule)
          val _tmpRegisteredMonths: String
          _tmpRegisteredMonths = _stmt.getText(_columnIndexOfRegisteredMonths)
          val _tmpMonthlyFee: Long
          _tmpMonthlyFee = _stmt.getLong(_columnIndexOfMonthlyFee)
          val _tmpAmountPaid: Long
          _tmpAmountPaid = _stmt.getLong(_columnIndexOfAmountPaid)
          val _tmpRegistrationYear: Int
          _tmpRegistrationYear = _stmt.getLong(_columnIndexOfRegistrationYear).toInt()
          val _tmpIsDebtor: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsDebtor).toInt()
          _tmpIsDebtor = _tmp != 0
          val _tmpProfilePhotoUri: String?
          if (_stmt.isNull(_columnIndexOfProfilePhotoUri)) {
            _tmpProfilePhotoUri = null
          } else {
            _tmpProfilePhotoUri = _stmt.getText(_columnIndexOfProfilePhotoUri)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _item = Student(_tmpId,_tmpFirstName,_tmpLastName,_tmpBirthDateJalali,_tmpFatherName,_tmpAddress,_tmpFatherPhone,_tmpHomePhone,_tmpGymnasticsLevel,_tmpClassSchedule,_tmpRegisteredMonths,_tmpMonthlyFee,_tmpAmountPaid,_tmpRegistrationYear,_tmpIsDebtor,_tmpProfilePhotoUri,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Observes every attendance record whose dateJalali text equals the argument exactly. Because
   * the match is a string comparison, callers must format the date the same way it was stored. No
   * ORDER BY is given.
   */
  public override fun getAttendanceByDate(dateJalali: String): Flow<List<AttendanceRecord>> {
    val _sql: String = "SELECT * FROM attendance_records WHERE dateJalali = ?"
    // Watches only attendance_records, so a change to a student row does not re-run it.
    return createFlow(__db, false, arrayOf("attendance_records")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, dateJalali)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfStudentId: Int = getColumnIndexOrThrow(_stmt, "studentId")
        val _columnIndexOfDateJalali: Int = getColumnIndexOrThrow(_stmt, "dateJalali")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _result: MutableList<AttendanceRecord> = mutableListOf()
        while (_stmt.step()) {
          val _item: AttendanceRecord
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpStudentId: Long
          _tmpStudentId = _stmt.getLong(_columnIndexOfStudentId)
          val _tmpDateJalali: String
          _tmpDateJalali = _stmt.getText(_columnIndexOfDateJalali)
          val _tmpStatus: AttendanceStatus
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfStatus)
          // Text that is not one of the four known names makes the converter throw
          // IllegalArgumentException, which propagates out of this query block instead of
          // producing a list.
          _tmpStatus = __AttendanceStatus_stringToEnum(_tmp)
          val _tmpNote: String
          _tmpNote = _stmt.getText(_columnIndexOfNote)
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          _item = AttendanceRecord(_tmpId,_tmpStudentId,_tmpDateJalali,_tmpStatus,_tmpNote,_tmpTimestamp)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Newest records come first by timestamp; the row mapping is the same as in getAttendanceByDate.
   */
  public override fun getAttendanceForStudent(studentId: Long): Flow<List<AttendanceRecord>> {
    val _sql: String = "SELECT * FROM attendance_records WHERE studentId = ? ORDER BY timestamp DESC"
    return createFlow(__db, false, arrayOf("attendance_records")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // studentId is bound as a Long; an id with no attendance gives an empty list.
        _stmt.bindLong(_argIndex, studentId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfStudentId: Int = getColumnIndexOrThrow(_stmt, "studentId")
        val _columnIndexOfDateJalali: Int = getColumnIndexOrThrow(_stmt, "dateJalali")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _result: MutableList<AttendanceRecord> = mutableListOf()
        while (_stmt.step()) {
          val _item: AttendanceRecord
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpStudentId: Long
          _tmpStudentId = _stmt.getLong(_columnIndexOfStudentId)
          val _tmpDateJalali: String
          _tmpDateJalali = _stmt.getText(_columnIndexOfDateJalali)
          val _tmpStatus: AttendanceStatus
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfStatus)
          _tmpStatus = __AttendanceStatus_stringToEnum(_tmp)
          val _tmpNote: String
          _tmpNote = _stmt.getText(_columnIndexOfNote)
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          _item = AttendanceRecord(_tmpId,_tmpStudentId,_tmpDateJalali,_tmpStatus,_tmpNote,_tmpTimestamp)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Oldest records come first (timestamp ASC), the opposite of the attendance and payment queries,
   * which return newest first.
   */
  public override fun getProgressForStudent(studentId: Long): Flow<List<ProgressRecord>> {
    val _sql: String = "SELECT * FROM progress_records WHERE studentId = ? ORDER BY timestamp ASC"
    return createFlow(__db, false, arrayOf("progress_records")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, studentId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfStudentId: Int = getColumnIndexOrThrow(_stmt, "studentId")
        val _columnIndexOfDateJalali: Int = getColumnIndexOrThrow(_stmt, "dateJalali")
        val _columnIndexOfFlexibilityScore: Int = getColumnIndexOrThrow(_stmt, "flexibilityScore")
        val _columnIndexOfStrengthScore: Int = getColumnIndexOrThrow(_stmt, "strengthScore")
        val _columnIndexOfBalanceScore: Int = getColumnIndexOrThrow(_stmt, "balanceScore")
        val _columnIndexOfSkillExecutionScore: Int = getColumnIndexOrThrow(_stmt, "skillExecutionScore")
        val _columnIndexOfCoachNotes: Int = getColumnIndexOrThrow(_stmt, "coachNotes")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _result: MutableList<ProgressRecord> = mutableListOf()
        while (_stmt.step()) {
          val _item: ProgressRecord
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpStudentId: Long
          _tmpStudentId = _stmt.getLong(_columnIndexOfStudentId)
          val _tmpDateJalali: String
          _tmpDateJalali = _stmt.getText(_columnIndexOfDateJalali)
          val _tmpFlexibilityScore: Int
          // Scores are stored as integers and narrowed with toInt(), the reverse of the widening
          // done in the progress insert adapter.
          _tmpFlexibilityScore = _stmt.getLong(_columnIndexOfFlexibilityScore).toInt()
          val _tmpStrengthScore: Int
          _tmpStrengthScore = _stmt.getLong(_columnIndexOfStrengthScore).toInt()
          val _tmpBalanceScore: Int
          _tmpBalanceScore = _stmt.getLong(_columnIndexOfBalanceScore).toInt()
          val _tmpSkillExecutionScore: Int
          _tmpSkillExecutionScore = _stmt.getLong(_columnIndexOfSkillExecutionScore).toInt()
          val _tmpCoachNotes: String
          _tmpCoachNotes = _stmt.getText(_columnIndexOfCoachNotes)
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          _item = ProgressRecord(_tmpId,_tmpStudentId,_tmpDateJalali,_tmpFlexibilityScore,_tmpStrengthScore,_tmpBalanceScore,_tmpSkillExecutionScore,_tmpCoachNotes,_tmpTimestamp)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Payments for one student, newest first by timestamp; the flow re-runs after writes to
   * tuition_payments.
   */
  public override fun getPaymentsForStudent(studentId: Long): Flow<List<TuitionPayment>> {
    val _sql: String = "SELECT * FROM tuition_payments WHERE studentId = ? ORDER BY timestamp DESC"
    return createFlow(__db, false, arrayOf("tuition_payments")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, studentId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfStudentId: Int = getColumnIndexOrThrow(_stmt, "studentId")
        val _columnIndexOfMonthName: Int = getColumnIndexOrThrow(_stmt, "monthName")
        val _columnIndexOfYear: Int = getColumnIndexOrThrow(_stmt, "year")
        val _columnIndexOfAmountPaid: Int = getColumnIndexOrThrow(_stmt, "amountPaid")
        val _columnIndexOfDatePaidJalali: Int = getColumnIndexOrThrow(_stmt, "datePaidJalali")
        val _columnIndexOfPaymentType: Int = getColumnIndexOrThrow(_stmt, "paymentType")
        val _columnIndexOfReceiptNote: Int = getColumnIndexOrThrow(_stmt, "receiptNote")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _result: MutableList<TuitionPayment> = mutableListOf()
        while (_stmt.step()) {
          val _item: TuitionPayment
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpStudentId: Long
          _tmpStudentId = _stmt.getLong(_columnIndexOfStudentId)
          val _tmpMonthName: String
          _tmpMonthName = _stmt.getText(_columnIndexOfMonthName)
          val _tmpYear: Int
          // year is narrowed from Long to Int, mirroring the widening in the payment insert
          // adapter.
          _tmpYear = _stmt.getLong(_columnIndexOfYear).toInt()
          val _tmpAmountPaid: Long
          _tmpAmountPaid = _stmt.getLong(_columnIndexOfAmountPaid)
          val _tmpDatePaidJalali: String
          _tmpDatePaidJalali = _stmt.getText(_columnIndexOfDatePaidJalali)
          val _tmpPaymentType: String
          _tmpPaymentType = _stmt.getText(_columnIndexOfPaymentType)
          val _tmpReceiptNote: String
          _tmpReceiptNote = _stmt.getText(_columnIndexOfReceiptNote)
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          _item = TuitionPayment(_tmpId,_tmpStudentId,_tmpMonthName,_tmpYear,_tmpAmountPaid,_tmpDatePaidJalali,_tmpPaymentType,_tmpReceiptNote,_tmpTimestamp)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Matches both year and monthName exactly, so a monthName spelled differently from the stored
   * text returns an empty list. No ORDER BY is given.
   */
  public override fun getPaymentsByMonth(year: Int, monthName: String): Flow<List<TuitionPayment>> {
    val _sql: String = "SELECT * FROM tuition_payments WHERE year = ? AND monthName = ?"
    return createFlow(__db, false, arrayOf("tuition_payments")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Placeholder 1 is the year, widened to Long, and placeholder 2 is monthName, following
        // their order in the SQL.
        _stmt.bindLong(_argIndex, year.toLong())
        _argIndex = 2
        _stmt.bindText(_argIndex, monthName)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfStudentId: Int = getColumnIndexOrThrow(_stmt, "studentId")
        val _columnIndexOfMonthName: Int = getColumnIndexOrThrow(_stmt, "monthName")
        val _columnIndexOfYear: Int = getColumnIndexOrThrow(_stmt, "year")
        val _columnIndexOfAmountPaid: Int = getColumnIndexOrThrow(_stmt, "amountPaid")
        val _columnIndexOfDatePaidJalali: Int = getColumnIndexOrThrow(_stmt, "datePaidJalali")
        val _columnIndexOfPaymentType: Int = getColumnIndexOrThrow(_stmt, "paymentType")
        val _columnIndexOfReceiptNote: Int = getColumnIndexOrThrow(_stmt, "receiptNote")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _result: MutableList<TuitionPayment> = mutableListOf()
        while (_stmt.step()) {
          val _item: TuitionPayment
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpStudentId: Long
          _tmpStudentId = _stmt.getLong(_columnIndexOfStudentId)
          val _tmpMonthName: String
          _tmpMonthName = _stmt.getText(_columnIndexOfMonthName)
          val _tmpYear: Int
          _tmpYear = _stmt.getLong(_columnIndexOfYear).toInt()
          val _tmpAmountPaid: Long
          _tmpAmountPaid = _stmt.getLong(_columnIndexOfAmountPaid)
          val _tmpDatePaidJalali: String
          _tmpDatePaidJalali = _stmt.getText(_columnIndexOfDatePaidJalali)
          val _tmpPaymentType: String
          _tmpPaymentType = _stmt.getText(_columnIndexOfPaymentType)
          val _tmpReceiptNote: String
          _tmpReceiptNote = _stmt.getText(_columnIndexOfReceiptNote)
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          _item = TuitionPayment(_tmpId,_tmpStudentId,_tmpMonthName,_tmpYear,_tmpAmountPaid,_tmpDatePaidJalali,_tmpPaymentType,_tmpReceiptNote,_tmpTimestamp)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits the number of student rows and re-emits after writes to students.
   */
  public override fun getStudentCount(): Flow<Int> {
    val _sql: String = "SELECT COUNT(*) FROM students"
    return createFlow(__db, false, arrayOf("students")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        // COUNT(*) without GROUP BY yields exactly one row, even for an empty table, where it
        // holds 0. The else branch is therefore only a fallback.
        if (_stmt.step()) {
          val _tmp: Int
          // Column 0 is read directly because the result has a single unnamed column; toInt()
          // keeps only the low 32 bits of a count beyond the Int range.
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes by a raw id without needing a Student object. One step() runs the DELETE, and an id
   * with no matching row deletes nothing. It runs in a write transaction, so once a row is
   * removed, flows on students such as getAllStudents and getStudentCount re-query.
   */
  public override suspend fun deleteStudentById(id: Long): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM students WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, id)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Removes every row of students in one statement inside a write transaction; the SQL names only
   * the students table.
   */
  public override suspend fun deleteAllStudents(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM students"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      // A DELETE returns no rows, so the boolean from step() is not used; the single call is what
      // executes the statement.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Maps each AttendanceStatus to its stored text. The when has no else, so adding an enum
   * constant fails compilation here until a branch is added, and the same text must then be added
   * to __AttendanceStatus_stringToEnum.
   */
  private fun __AttendanceStatus_enumToString(_value: AttendanceStatus): String = when (_value) {
    AttendanceStatus.PRESENT -> "PRESENT"
    AttendanceStatus.ABSENT -> "ABSENT"
    AttendanceStatus.EXCUSED -> "EXCUSED"
    AttendanceStatus.LATE -> "LATE"
  }

  /**
   * Reverse of __AttendanceStatus_enumToString. Matching is exact and case-sensitive, so
   * lower-case present falls to the else branch and throws, failing whichever read hit that row.
   */
  private fun __AttendanceStatus_stringToEnum(_value: String): AttendanceStatus = when (_value) {
    "PRESENT" -> AttendanceStatus.PRESENT
    "ABSENT" -> AttendanceStatus.ABSENT
    "EXCUSED" -> AttendanceStatus.EXCUSED
    "LATE" -> AttendanceStatus.LATE
    else -> throw IllegalArgumentException("Can't convert value to enum, unknown value: " + _value)
  }

  /**
   * getRequiredConverters reports that this DAO needs no registered type converters; the
   * AttendanceStatus mapping is handled instead by the two private functions above.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
