/*
 * Formats the remaining debt, builds the reminder text and fires an ACTION_SENDTO intent; the only
 * failure it handles is having no SMS app.
 */
package com.example.util

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.example.data.model.Student

/**
 * Hands the SMS app a tuition reminder addressed to the student's father; the coach sends it.
 */
object NotificationHelper {

    fun sendTuitionSmsReminder(context: Context, student: Student, monthName: String) {
        // For example, 1500000 becomes 1,500,000 with the locale's grouping sign, then in Persian
        // digits.
        val debt = JalaliCalendar.formatPersianDigits("%,d".format(student.remainingDebt))
        val message = "ولی گرامی، شهریه ماه $monthName هنرجو ${student.fullName} " +
            "به مبلغ $debt تومان هنوز پرداخت نشده است. باشگاه ژیمناستیک"
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:${student.fatherPhone}")).apply {
            putExtra("sms_body", message)
            // Starting an activity from a context that is not an Activity needs a new task.
            if (context !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }
}
