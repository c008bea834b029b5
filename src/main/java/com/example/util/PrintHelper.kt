/*
 * Turns a list of students into one right-to-left HTML report and sends it to the Android print
 * framework. printStudentSpecs builds the page with generateStudentsHtml and loads it into a
 * WebView that is never attached to a layout. Only when that WebView reports the page finished
 * does createWebPrintJob hand a print adapter for it to PrintManager. The object's one piece of
 * shared state is the WebView reference, set before loading and cleared once the job has been
 * handed over. The report shows a card per student first, then a page break, then a summary table
 * of the same students in the same order.
 */
package com.example.util

import android.content.Context
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintManager
import android.text.TextUtils
import android.webkit.WebView
import android.webkit.WebViewClient
import com.example.data.model.ProgressRecord
import com.example.data.model.Student

object PrintHelper {

    // Holds the off-screen WebView until its page has loaded, so it is not collected before printing
    private var printingWebView: WebView? = null

    /**
     * Entry point for printing; it returns before anything is printed, because the print dialog
     * appears only after the asynchronous page load. It constructs a WebView, so it must run on
     * the thread that owns WebViews, normally the main thread. A non-null progressRecord is shown
     * on every student's card and takes precedence over progressMap. An empty students list still
     * produces a page with the header, both headings and an empty table.
     */
    fun printStudentSpecs(
        context: Context,
        students: List<Student>,
        title: String = "مشخصات و کارت پرونده شاگردان باشگاه ژیمناستیک نمونه",
        progressRecord: ProgressRecord? = null,
        progressMap: Map<Long, List<ProgressRecord>> = emptyMap()
    ) {
        // Generate a comprehensive HTML page that contains detail cards and summary table
        val htmlContent = generateStudentsHtml(students, title, progressRecord, progressMap)

        // Create an off-screen WebView to layout the HTML content for print
        val webView = WebView(context)
        printingWebView = webView
        // The client is installed before loadDataWithBaseURL is called, so the finished callback
        // cannot be missed even if the load completes quickly.
        webView.webViewClient = object : WebViewClient() {
            // Fires after the page has been laid out, which is when the print adapter can paginate
            // the real content rather than an empty page.
            override fun onPageFinished(view: WebView, url: String) {
                createWebPrintJob(context, view, title)
                // Cleared after the job has been handed over, so the object does not keep the view
                // alive past this print request.
                printingWebView = null
            }
        }
        // A null base URL gives the page no origin for relative links, so everything it shows must
        // be inline, as the generated styles are. UTF-8 is declared so the Persian text is decoded
        // correctly, and the final null sets no history URL.
        webView.loadDataWithBaseURL(null, htmlContent, "text/html", "UTF-8", null)
    }

    /**
     * Does nothing when the context cannot supply a PrintManager, so no dialog appears and no
     * error reaches the caller. The job name also names the adapter's document. The empty
     * PrintAttributes set no page size or margins, which leaves those choices to the print dialog.
     */
    private fun createWebPrintJob(context: Context, webView: WebView, jobName: String) {
        val printManager = context.getSystemService(Context.PRINT_SERVICE) as? PrintManager ?: return
        val printAdapter = webView.createPrintDocumentAdapter(jobName)
        printManager.print(jobName, printAdapter, PrintAttributes.Builder().build())
    }

    /**
     * Assembles the whole document as one string in two passes over students. The first pass
     * builds the summary table rows, the second builds the detail cards, and both are spliced into
     * the page template at the end. Free text from the student and progress objects goes through
     * TextUtils.htmlEncode before insertion. The prebuilt status spans are inserted as raw markup
     * so their styling survives.
     */
    private fun generateStudentsHtml(
        students: List<Student>,
        pageTitle: String,
        singleProgressRecord: ProgressRecord?,
        progressMap: Map<Long, List<ProgressRecord>>
    ): String {
        // Computed once per call, so the header date and the date on any default assessment match
        // even if the call runs across midnight.
        val todayJalali = JalaliCalendar.today().toString()
        
        // Summary Table Rows
        val tableRows = StringBuilder()
        // forEachIndexed supplies a zero-based index, which is shown as a one-based row number, so
        // the first student is numbered 1.
        students.forEachIndexed { index, student ->
            val age = JalaliCalendar.calculateAge(student.birthDateJalali)
            // %,d groups thousands with the default locale's separator. For example, a fee of
            // 1500000 becomes 1,500,000 in an English locale before the result goes through
            // formatPersianDigits.
            val feeStr = JalaliCalendar.formatPersianDigits(String.format("%,d", student.monthlyFee))
            val paidStr = JalaliCalendar.formatPersianDigits(String.format("%,d", student.amountPaid))
            // debtStr is formatted for every student but appears only in the indebted label.
            val debtStr = JalaliCalendar.formatPersianDigits(String.format("%,d", student.remainingDebt))
            
            // A remaining debt of zero or below, including an overpayment, counts as settled. Only
            // a positive debt gets the red label that shows the amount.
            val statusStr = if (student.remainingDebt <= 0) {
                "<span style='color: #2e7d32; font-weight: bold;'>تسویه شده</span>"
            } else {
                "<span style='color: #c62828; font-weight: bold;'>بدهکار ($debtStr تومان)</span>"
            }

            // trimIndent strips the source indentation from each row. The ten cells must stay in
            // the same order as the ten th headers in the page template, or the columns will be
            // mislabelled.
            tableRows.append("""
                <tr>
                    <td>${JalaliCalendar.formatPersianDigits((index + 1).toString())}</td>
                    <td><strong>${TextUtils.htmlEncode(student.fullName)}</strong></td>
                    <td>${TextUtils.htmlEncode(student.fatherName)}</td>
                    <td>${TextUtils.htmlEncode(JalaliCalendar.formatPersianDigits(student.birthDateJalali))} ($age ساله)</td>
                    <td>${TextUtils.htmlEncode(JalaliCalendar.formatPersianDigits(student.fatherPhone))}</td>
                    <td>${TextUtils.htmlEncode(student.gymnasticsLevel)}</td>
                    <td>${TextUtils.htmlEncode(student.classSchedule)}</td>
                    <td>$feeStr تومان</td>
                    <td>$paidStr تومان</td>
                    <td>$statusStr</td>
                </tr>
            """.trimIndent())
        }

        // Generate HTML for full specifications cards
        val detailedCardsHtml = StringBuilder()
        // Repeats the per-student formatting from the table pass, because those values were local
        // to the earlier lambda.
        for (student in students) {
            val age = JalaliCalendar.calculateAge(student.birthDateJalali)
            val feeStr = JalaliCalendar.formatPersianDigits(String.format("%,d", student.monthlyFee))
            val paidStr = JalaliCalendar.formatPersianDigits(String.format("%,d", student.amountPaid))
            val debtStr = JalaliCalendar.formatPersianDigits(String.format("%,d", student.remainingDebt))
            
            val statusStr = if (student.remainingDebt <= 0) {
                "<span style='color: #2e7d32; font-weight: bold;'>تسویه شد</span>"
            } else {
                "<span style='color: #c62828; font-weight: bold;'>بدهکار ($debtStr تومان)</span>"
            }

            // Athletic scores: the given record, else the student's latest one, else a default assessment
            val targetProgress = singleProgressRecord
                ?: progressMap[student.id]?.lastOrNull()
                ?: ProgressRecord(
                    studentId = student.id,
                    dateJalali = todayJalali,
                    flexibilityScore = 75,
                    strengthScore = 70,
                    balanceScore = 80,
                    skillExecutionScore = 75,
                    coachNotes = "ارزیابی و سطح آمادگی ژیمناستیک اولیه"
                )

            // The raw Int scores go into the CSS width values of the bars, while the Pct strings
            // built below are used only as visible labels.
            val flex = targetProgress.flexibilityScore
            val strength = targetProgress.strengthScore
            val balance = targetProgress.balanceScore
            val skill = targetProgress.skillExecutionScore
            // Each free-text field is escaped, so a name or address containing < or & renders as
            // text instead of breaking the card markup.
            val studentName = TextUtils.htmlEncode(student.fullName)
            val studentLevel = TextUtils.htmlEncode(student.gymnasticsLevel)
            val studentFather = TextUtils.htmlEncode(student.fatherName)
            val birthPersian = TextUtils.htmlEncode(JalaliCalendar.formatPersianDigits(student.birthDateJalali))
            val studentPhone = TextUtils.htmlEncode(JalaliCalendar.formatPersianDigits(student.fatherPhone))
            val homePhone = TextUtils.htmlEncode(JalaliCalendar.formatPersianDigits(student.homePhone))
            val scheduleTxt = TextUtils.htmlEncode(student.classSchedule)
            val monthsTxt = TextUtils.htmlEncode(student.registeredMonths)
            val addressTxt = TextUtils.htmlEncode(student.address)
            val datePersian = JalaliCalendar.formatPersianDigits(targetProgress.dateJalali)
            val flexPct = JalaliCalendar.formatPersianDigits(flex.toString())
            val strengthPct = JalaliCalendar.formatPersianDigits(strength.toString())
            val balancePct = JalaliCalendar.formatPersianDigits(balance.toString())
            val skillPct = JalaliCalendar.formatPersianDigits(skill.toString())
            // A blank or whitespace-only note leaves out the whole paragraph, label included,
            // rather than printing an empty note line.
            val notesPart = if (targetProgress.coachNotes.isNotBlank()) "<p style='margin: 8px 0 0; font-size: 11px; color: #333;'><strong>نظر مربی:</strong> ${TextUtils.htmlEncode(targetProgress.coachNotes)}</p>" else ""

            // page-break-inside: avoid asks the printer to keep each card on one page. Each bar is
            // a grey track holding a filled inner div whose width is the score percent, so a score
            // of 75 fills three quarters of the track. overflow: hidden on the track clips any
            // fill wider than 100%.
            detailedCardsHtml.append("""
                <div style="border: 2px solid #1a237e; border-radius: 10px; padding: 15px; margin-bottom: 20px; background-color: #fdfdfd; page-break-inside: avoid;">
                    <div style="display: flex; justify-content: space-between; align-items: center; border-bottom: 2px solid #1a237e; padding-bottom: 8px; margin-bottom: 12px;">
                        <div>
                            <h2 style="margin: 0; color: #1a237e; font-size: 18px;">کارت پرونده ورزشی شاگرد: $studentName</h2>
                            <p style="margin: 3px 0 0; font-size: 12px; color: #555;">باشگاه ژیمناستیک نمونه | سالن قهرمانی</p>
                        </div>
                        <div style="background-color: #1a237e; color: #fff; padding: 6px 12px; border-radius: 6px; font-weight: bold; font-size: 12px;">
                            سطح: $studentLevel
                        </div>
                    </div>
                    
                    <div style="display: grid; grid-template-columns: 1fr 1fr; gap: 10px; font-size: 12px; line-height: 1.6;">
                        <div><strong>نام پدر:</strong> $studentFather</div>
                        <div><strong>تاریخ تولد و سن:</strong> $birthPersian ($age ساله)</div>
                        <div><strong>همراه پدر:</strong> $studentPhone</div>
                        <div><strong>تلفن منزل:</strong> $homePhone</div>
                        <div style="grid-column: span 2;"><strong>برنامه روزها و ساعت‌های تمرین:</strong> $scheduleTxt</div>
                        <div style="grid-column: span 2;"><strong>ماه‌های ثبت‌نام:</strong> $monthsTxt</div>
                        <div><strong>شهریه مصوب:</strong> $feeStr تومان</div>
                        <div><strong>مبلغ پرداختی تاکنون:</strong> $paidStr تومان</div>
                        <div style="grid-column: span 2;"><strong>وضعیت مالی:</strong> $statusStr</div>
                        <div style="grid-column: span 2;"><strong>آدرس کامل:</strong> $addressTxt</div>
                    </div>

                    <!-- Printed Visual Athletic Progress Chart Section -->
                    <div style="margin-top: 14px; border-top: 2px dashed #1a237e; padding-top: 10px; background-color: #f4f5fa; padding: 10px; border-radius: 8px;">
                        <div style="display: flex; justify-content: space-between; align-items: center; margin-bottom: 8px;">
                            <h4 style="margin: 0; color: #1a237e; font-size: 14px;">📊 نمودار روند پیشرفت ورزشی و آمادگی جسمانی</h4>
                            <span style="font-size: 11px; color: #666;">تاریخ ارزیابی: $datePersian</span>
                        </div>
                        
                        <div style="display: grid; grid-template-columns: 1fr 1fr; gap: 10px; font-size: 11px;">
                            <div>
                                <div style="display: flex; justify-content: space-between; margin-bottom: 2px;">
                                    <span>انعطاف‌پذیری بدن:</span>
                                    <strong>$flexPct%</strong>
                                </div>
                                <div style="background-color: #ddd; height: 12px; border-radius: 6px; overflow: hidden;">
                                    <div style="background-color: #1a237e; width: ${flex}%; height: 100%;"></div>
                                </div>
                            </div>

                            <div>
                                <div style="display: flex; justify-content: space-between; margin-bottom: 2px;">
                                    <span>قدرت بدنی و عضلانی:</span>
                                    <strong>$strengthPct%</strong>
                                </div>
                                <div style="background-color: #ddd; height: 12px; border-radius: 6px; overflow: hidden;">
                                    <div style="background-color: #2e7d32; width: ${strength}%; height: 100%;"></div>
                                </div>
                            </div>

                            <div>
                                <div style="display: flex; justify-content: space-between; margin-bottom: 2px;">
                                    <span>تعادل و تمرکز حرکتی:</span>
                                    <strong>$balancePct%</strong>
                                </div>
                                <div style="background-color: #ddd; height: 12px; border-radius: 6px; overflow: hidden;">
                                    <div style="background-color: #f57c00; width: ${balance}%; height: 100%;"></div>
                                </div>
                            </div>

                            <div>
                                <div style="display: flex; justify-content: space-between; margin-bottom: 2px;">
                                    <span>کیفیت اجرای حرکات:</span>
                                    <strong>$skillPct%</strong>
                                </div>
                                <div style="background-color: #ddd; height: 12px; border-radius: 6px; overflow: hidden;">
                                    <div style="background-color: #d32f2f; width: ${skill}%; height: 100%;"></div>
                                </div>
                            </div>
                        </div>

                        $notesPart
                    </div>
                </div>
            """.trimIndent())
        }

        // The dir and lang attributes lay the page out right to left. The empty div with
        // page-break-before: always makes the summary table start on a new printed page after the
        // last card. The header count uses students.size, so it matches the number of cards and
        // table rows.
        return """
            <!DOCTYPE html>
            <html dir="rtl" lang="fa">
            <head>
                <meta charset="utf-8">
                <title>$pageTitle</title>
                <style>
                    body {
                        font-family: 'Tahoma', 'Vazir', sans-serif;
                        margin: 20px;
                        background-color: #fff;
                        color: #111;
                    }
                    .header {
                        text-align: center;
                        border-bottom: 3px double #1a237e;
                        padding-bottom: 12px;
                        margin-bottom: 20px;
                    }
                    .header h1 {
                        margin: 0;
                        color: #1a237e;
                        font-size: 22px;
                    }
                    .header p {
                        margin: 5px 0 0;
                        font-size: 13px;
                        color: #555;
                    }
                    table {
                        width: 100%;
                        border-collapse: collapse;
                        font-size: 11px;
                    }
                    th, td {
                        border: 1px solid #000;
                        padding: 6px 8px;
                        text-align: center;
                    }
                    th {
                        background-color: #f2f2f2;
                        font-weight: bold;
                    }
                    .footer {
                        margin-top: 30px;
                        text-align: left;
                        font-size: 12px;
                    }
                </style>
            </head>
            <body>
                <div class="header">
                    <h1>باشگاه ژیمناستیک نمونه - پرینت کارت پرونده و مشخصات شاگردان</h1>
                    <p>تاریخ تنظیم گزارش: ${JalaliCalendar.formatPersianDigits(todayJalali)} | تعداد کل: ${JalaliCalendar.formatPersianDigits(students.size.toString())} نفر</p>
                </div>

                <!-- Section 1: Detailed Student Profile Cards with Progress Chart -->
                <h3 style="color: #1a237e; border-bottom: 2px solid #1a237e; padding-bottom: 4px; margin-bottom: 12px;">کارت پرونده و کارنامه پیشرفت شاگردان</h3>
                $detailedCardsHtml

                <div style="page-break-before: always; margin-top: 30px;"></div>

                <!-- Section 2: Summary Table -->
                <h3 style="color: #1a237e; border-bottom: 2px solid #1a237e; padding-bottom: 4px; margin-bottom: 12px;">جدول خلاصه مشخصات شاگردان</h3>
                <table>
                    <thead>
                        <tr>
                            <th>#</th>
                            <th>نام و نام خانوادگی</th>
                            <th>نام پدر</th>
                            <th>تاریخ تولد / سن</th>
                            <th>همراه پدر</th>
                            <th>سطح</th>
                            <th>روز و ساعت تمرین</th>
                            <th>شهریه</th>
                            <th>پرداختی</th>
                            <th>وضعیت</th>
                        </tr>
                    </thead>
                    <tbody>
                        $tableRows
                    </tbody>
                </table>
                <div class="footer">
                    <p>امضاء و مهر مربی باشگاه ژیمناستیک نمونه: ................................</p>
                </div>
            </body>
            </html>
        """.trimIndent()
    }
}
