/*
 * Shows an event edition's guide screen inside the home activity: a backdrop image, the title, the
 * description, and cards for date and time, location, contact, website, mail and feedback, all
 * filled from mAppEdition and tinted with mPrimaryColor. onViewCreated restores saved state first.
 * initView then finds the views, runs the bind methods and ties the app bar's expanded and
 * collapsed states to the host's bottom bar. Tapping add-to-calendar on the date card goes through
 * eventCalendarExist, then validateCalendarPermission, then the request with code 11 and
 * onRequestPermissionsResult, and ends in addEventToCalender, which writes the event and a
 * reminder on a worker thread. isBottomBarHidden carries the bar state across onStop, saved state
 * and onResume.
 */
package com.dalnobex.event.ui.guide

import android.Manifest
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.CalendarContract
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.material.appbar.AppBarLayout
import com.dalnobex.event.R
import com.dalnobex.event.api.ApiServiceUtil
import com.dalnobex.event.custom.CardEventInfoView
import com.dalnobex.event.custom.ExpandableTextView
import com.dalnobex.event.ui.base.AppConstants
import com.dalnobex.event.ui.base.BaseFragment
import com.dalnobex.event.ui.enotes.EnotesActivity
import com.dalnobex.event.ui.home.HomePageActivity
import com.dalnobex.event.utils.AppBarStateChangedListener
import com.dalnobex.event.utils.DateTimeUtil
import com.dalnobex.event.utils.NetworkUtil
import com.dalnobex.event.utils.PermissionUtil
import com.dalnobex.event.utils.PhoneUtils
import com.dalnobex.event.utils.ViewUtils
import com.dalnobex.event.utils.hasHtmlTags
import com.dalnobex.event.utils.loadImage
import com.dalnobex.event.utils.show
import com.rd.utils.DensityUtils
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class EventGuideActivity : BaseFragment() {

    /**
     * Holds the line limit the description view had before onApplyThemeAndFetchData expanded it.
     */
    private var maxLines: Int = 0
    /**
     * Set to the event's full name inside onBindDescription's posted block. It is used as the LIKE
     * prefix in eventCalendarExist and as both the title and the description of the inserted
     * calendar event.
     */
    private var eventTitle: String? = null
    /**
     * True when the bottom bar should stay hidden. It is filled from saved state or from
     * bottomBarVisibilityState in onStop, and onResume applies it.
     */
    var isBottomBarHidden: Boolean = false
    /**
     * Parsed in onBindDateTime from "hh:mm:ss aa" strings, so each holds only a time of day on the
     * formatter's base date, not the edition's calendar day.
     */
    var eventStartDate: Date? = null
    var eventEndDate: Date? = null
    /**
     * Holds the joined address from onBindLocation. It stays null when both address lines are
     * empty, and is then put into the inserted event as is.
     */
    private var eventLocation: String? = null


    /**
     * These are bound once in initView, and every bind method touches them, so initView's lookups
     * must happen before onApplyThemeAndFetchData runs.
     */
    private lateinit var expandableTextView: ExpandableTextView
    private lateinit var imgLogo: ImageView
    private lateinit var layoutDescription: ViewGroup
    private lateinit var textEventTitle: TextView
    private lateinit var layoutDateTime: CardEventInfoView
    private lateinit var layoutLocation: CardEventInfoView
    private lateinit var layoutWebsite: CardEventInfoView
    private lateinit var layoutContact: CardEventInfoView
    private lateinit var layoutMail: CardEventInfoView
    private lateinit var layoutFeedback: CardEventInfoView

    companion object {

        private const val TAG = "EventGuideActivity"

        @JvmStatic
        fun newInstance(): EventGuideActivity {
            val bundle = Bundle()
            val activity = EventGuideActivity()
            activity.arguments = bundle
            return activity
        }


    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // attachToRoot is false, so the fragment manager, not this call, adds the view to
        // container.
        return inflater.inflate(R.layout.activity_event_guide, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // On a fresh start this logs "null", since Kotlin's toString on a null reference gives
        // that text.
        Log.d(TAG, savedInstanceState.toString())

        // The restore runs before initView so isBottomBarHidden already holds the saved value when
        // onResume applies it.
        if (savedInstanceState != null) {
            restorePreviousStates(savedInstanceState)
        }

        initView()

    }

    private fun initView() {
        // Initiate views and variables
        this.imgLogo = requireView().findViewById(R.id.imgBackDrop)
        this.layoutDescription = requireView().findViewById(R.id.layout_description_container)
        this.textEventTitle = requireView().findViewById(R.id.text_event_title)
        this.expandableTextView = requireView().findViewById(R.id.text_description)
        this.layoutDateTime = requireView().findViewById(R.id.layout_date_time)
        this.layoutLocation = requireView().findViewById(R.id.layout_location)
        this.layoutWebsite = requireView().findViewById(R.id.layout_website)
        this.layoutContact = requireView().findViewById(R.id.layout_contact)
        this.layoutMail = requireView().findViewById(R.id.layout_mail)
        this.layoutFeedback = requireView().findViewById(R.id.layout_feedback)

        // Must come after the lookups above, because the bind methods it calls read these lateinit
        // views.
        onApplyThemeAndFetchData()

        // Only the fully expanded and fully collapsed states act. Any state in between leaves the
        // bottom bar as it was.
        this.requireView().findViewById<AppBarLayout>(R.id.appbar)
            .addOnOffsetChangedListener(object : AppBarStateChangedListener() {
                override fun onStateChanged(
                    appBarLayout: AppBarLayout?,
                    state: State
                ) {

                    Log.d("TEST", state.name)

                    if (state === State.EXPANDED) {
                        (baseActivity as HomePageActivity).showBottomBar()
                    } else if (state === State.COLLAPSED) {
                        (baseActivity as HomePageActivity).hideBottomBar()
                    }


                }
            })

    }

    private fun onApplyThemeAndFetchData() {

        val toolbar = requireView().findViewById<Toolbar>(R.id.toolbar)
        val textView = requireView().findViewById<AppCompatTextView>(R.id.toolbar_title)
        this.createThemedToolbar(toolbar, textView, true, getString(R.string.event_guide))

        // The backdrop URL is built by makeUrl from the app preferences and the edition's logo
        // path, then loaded into imgLogo.
        val backdropUrl = ApiServiceUtil.makeUrl(
            getAppPreferenceManager(),
            mAppEdition.logo
        )

        Log.d(TAG, "onApplyThemeAndFetchData: $backdropUrl")

        loadImage(this.baseActivity, backdropUrl, imgLogo)

        // Captured before expand() so the stored value is the view's limit as it was before
        // expanding.
        this.maxLines = expandableTextView.maxLines

        expandableTextView.expand()

        // These blocks read mAppEdition. Most of them post their work, so their views are filled
        // after this method returns, in posting order.
        onBindDescription()
        onBindDateTime()
        onBindLocation()
        initContact()
        initWebsite()
        initMail()
        initFeedback()

    }

    /**
     * Switches the description between collapsed and expanded, based on its current isExpanded
     * flag.
     */
    private fun onClickShowMore() {

        when {
            expandableTextView.isExpanded -> expandableTextView.collapse()
            else -> expandableTextView.expand()
        }

    }

    private fun onBindDescription() {

        // The block is queued on the UI thread, so eventTitle is only set once it runs. The
        // calendar lookup in onBindDateTime's later-posted block depends on that value.
        layoutDescription.post {

            textEventTitle.text = mAppEdition.event?.fullName

            val description = mAppEdition.edition?.description

            // With a null description, the text view is neither shown nor changed, yet the
            // container below is still made visible.
            description?.let {

                expandableTextView.show()
                expandableTextView.text = when {
                    // Text that contains HTML tags is rendered through ViewUtils.fromHtml. Plain
                    // text is set unchanged.
                    it.hasHtmlTags() -> ViewUtils.fromHtml(it)
                    else -> it
                }

            }


            layoutDescription.visibility = View.VISIBLE


            eventTitle = mAppEdition.event?.fullName
        }

    }

    private fun onBindDateTime() {
        layoutDateTime.post {

            val edition = mAppEdition.edition

            layoutDateTime.setIconColor(mPrimaryColor)
            // Example: startDateMonth A, endDateMonth B and endYear Y give "A - B, Y". With no
            // edition, Kotlin writes each missing part as "null".
            layoutDateTime.setTitle("${edition?.startDateMonth} - ${edition?.endDateMonth}, ${edition?.endYear}")


            Log.d("EventDateServer", edition?.start.toString())
            Log.d("EventDateServer", edition?.end.toString())

            edition?.let {
                // The start and end are formatted to "hh:mm:ss aa" and parsed back with the same
                // pattern, so only the time of day survives.
                val fmt = SimpleDateFormat("hh:mm:ss aa", Locale.ENGLISH)


                val eventStartTime = DateTimeUtil.getInstance()
                    .getServiceDateAsString(it.start, "hh:mm:ss aa", false)
                val eventEndTime = DateTimeUtil.getInstance()
                    .getServiceDateAsString(it.end, "hh:mm:ss aa", false)

                eventStartDate = fmt.parse(eventStartTime)
                eventEndDate = fmt.parse(eventEndTime)

                if (eventStartDate != null && eventEndDate != null) {

                    // Example: 09:00:00 AM to 05:30:00 PM is 30,600,000 ms. That gives hours =
                    // 30,600,000 / 3,600,000 = 8 and mins = 30,600,000 / 60,000 % 60 = 510 % 60 =
                    // 30.
                    val mills = eventEndDate!!.time - eventStartDate!!.time

                    val hours = (mills / (1000 * 60 * 60)).toInt()
                    val mins = (mills / (1000 * 60)).toInt() % 60

                    val diff = "$hours:$mins"

                    Log.v("DataDiff", diff)

                    // Only the whole hour count, followed by R.string.hr, reaches the card. The
                    // minutes go only into the log above.
                    layoutDateTime.setTime("$hours ${getString(R.string.hr)}", mPrimaryColor)

                    // The label reads "added" while a matching calendar event exists.
                    if (eventCalendarExist(requireContext(), it.start, it.end)) {

                        layoutDateTime.setAddToCalendar(
                            getString(R.string.added_to_device_calendar),
                            ContextCompat.getColor(requireContext(), R.color.md_red_500)
                        )

                    } else layoutDateTime.setAddToCalendar(
                        getString(R.string.add_to_device_calendar),
                        mPrimaryColor
                    )


                    // The lookup is repeated at tap time, so once a matching event exists a tap
                    // does nothing. Otherwise the permission flow starts with the edition's full
                    // start and end, not the parsed times.
                    layoutDateTime.txtAddToDeviceCalendar.setOnClickListener { _ ->
                        if (!eventCalendarExist(requireContext(), it.start, it.end)) {

                            validateCalendarPermission(it.start, it.end)

                        }
                    }

                }


            }

            // Set outside the let block, so the subtitle is written even with no edition, as "null
            // - null".
            layoutDateTime.setSubTitle("${edition?.startTime} - ${edition?.endTime}")
        }
    }

    private fun onBindLocation() {

        val edition = mAppEdition.edition

        val addressLine1 = edition?.addressLine1
        val addressLine2 = edition?.addressLine2

        // When both lines are null or empty, nothing is posted, the card is left untouched and
        // eventLocation stays null.
        if (addressLine1.isNullOrEmpty() && addressLine2.isNullOrEmpty()) return

        layoutLocation.post {

            // A missing line becomes empty text. For example, line one "X" and a null line two
            // give "X, ".
            val addressStr = "${addressLine1 ?: ""}, ${addressLine2 ?: ""}"

            layoutLocation.setIconColor(mPrimaryColor)
            layoutLocation.setTitle(addressStr)

            eventLocation = addressStr

            layoutLocation.setOnClickListener {

                try {

                    // The address is URL-encoded into a geo query with 0,0 coordinates, so the
                    // maps app searches by text. URLEncoder turns spaces into "+".
                    val gmmIntentUri = Uri.parse(
                        "geo:0,0?q=" + URLEncoder.encode(
                            addressStr,
                            "UTF-8"
                        )
                    )
                    val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
                    // The intent is pinned to the Google Maps package. When no activity resolves
                    // it, a toast is shown instead of a launch.
                    mapIntent.setPackage("com.google.android.apps.maps")
                    if (mapIntent.resolveActivity(requireContext().packageManager) != null) {
                        startActivity(mapIntent)
                    } else {
                        showToastMessage(getString(R.string.google_maps_not_found))
                    }

                } catch (exception: UnsupportedEncodingException) {
                    // Only the encoding exception is caught here, and it ends in the
                    // failed-to-open toast.
                    exception.printStackTrace()
                    showToastMessage(getString(R.string.failed_to_open_maps))
                }

            }

        }

    }

    private fun initContact() {

        val edition = mAppEdition.edition
        val contact = edition?.editionManagerPhone

        // The card is bound and made visible only for a non-empty phone number. Otherwise its
        // visibility is left as the layout set it.
        if (!contact.isNullOrEmpty()) {

            layoutContact.post {

                layoutContact.setIconColor(mPrimaryColor)
                layoutContact.setTitle(contact)

                layoutContact.setOnClickListener {

                    // ACTION_DIAL opens the dialer with the number filled in. It does not place
                    // the call, so it needs no call permission.
                    val intent =
                        Intent(Intent.ACTION_DIAL, Uri.parse("tel:${contact}"))
                    startActivity(intent)

                }
                layoutContact.visibility = View.VISIBLE

            }
        }

    }

    private fun initWebsite() {

        val event = mAppEdition.event
        val website = event?.website

        if (!website.isNullOrEmpty()) {

            layoutWebsite.post {

                layoutWebsite.setIconColor(mPrimaryColor)
                layoutWebsite.setTitle(website)

                layoutWebsite.setOnClickListener {
                    // Opens the website through NetworkUtil, tinted with the theme's primary
                    // color.
                    NetworkUtil.openChromeBrowser(requireActivity(), website, mPrimaryColor)
                }
                layoutWebsite.visibility = View.VISIBLE

            }

        }

    }

    private fun initMail() {

        val edition = mAppEdition.edition
        val mail = edition?.editionManagerEmail

        if (!mail.isNullOrEmpty()) {

            layoutMail.post {

                layoutMail.setIconColor(mPrimaryColor)
                layoutMail.setTitle(mail)

                layoutMail.setOnClickListener {

                    // ACTION_SENDTO with a mailto URI limits the handlers to mail apps. The
                    // chooser is shown only if one resolves; otherwise a toast appears.
                    val to = "mailto:${mail}"
                    val emailIntent: Intent = Intent(
                        Intent.ACTION_SENDTO,
                        Uri.parse(to).buildUpon().build()
                    )

                    if (emailIntent.resolveActivity(requireContext().packageManager) != null) {
                        startActivity(
                            Intent.createChooser(
                                emailIntent,
                                getString(R.string.send_email)
                            )
                        )
                    } else {
                        showToastMessage(getString(R.string.email_apps_not_found))
                    }

                }

                layoutMail.visibility = View.VISIBLE


            }


        }
    }

    private fun initFeedback(){

        // Unlike the other cards, this one is bound directly rather than posted, is bound whatever
        // the edition data, and opens EnotesActivity through baseActivity.navigateTo.
        layoutFeedback.setIconColor(mPrimaryColor)
        layoutFeedback.setOnClickListener {
            this.baseActivity.navigateTo(EnotesActivity::class.java)
        }

    }




    /**
     * Sends an insert intent for a fixed sample event that begins now and ends one hour later:
     * start T gives end T + 3,600,000 ms. The event is marked all-day and repeats yearly. It is
     * launched with request code 100 only when some app resolves it; otherwise nothing happens.
     */
    fun addEvent() {
        val intent = Intent(Intent.ACTION_INSERT)
        intent.type = "vnd.android.cursor.item/event"

        val cal = Calendar.getInstance()
        val startTime = cal.timeInMillis
        val endTime = cal.timeInMillis + 60 * 60 * 1000

        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startTime)
        intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime)
        intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, true)
        intent.putExtra(
            CalendarContract.Events.TITLE,
            "My RMEvent"
        )
        intent.putExtra(
            CalendarContract.Events.DESCRIPTION,
            "This is a sample description"
        )
        intent.putExtra(
            CalendarContract.Events.EVENT_LOCATION,
            "My Guest House"
        )
        intent.putExtra(
            CalendarContract.Events.RRULE,
            "FREQ=YEARLY"
        )

        val packageManager = baseActivity.packageManager
        if (intent.resolveActivity(packageManager) != null) {
            startActivityForResult(intent, 100)
        }
    }


    /**
     * Returns true when at least one non-deleted event matches. It returns false without
     * READ_CALENDAR, on a null cursor, or when the query throws.
     */
    private fun eventCalendarExist(context: Context, startDate: Date, endDate: Date): Boolean {

        // Any exception from the permission check or the query lands in the catch below and yields
        // false.
        try {

            if (ActivityCompat.checkSelfPermission(
                    context,
                    Manifest.permission.READ_CALENDAR
                ) != PackageManager.PERMISSION_GRANTED
            ) return false

            // Both helpers return the date's own millisecond value, so the window runs exactly
            // from the start instant to the end instant.
            val startDay: Long = getStartDay(startDate)
            val endDay: Long = getEndDay(endDate)


            val projection = arrayOf(
                CalendarContract.Events._ID,
                CalendarContract.Events.CALENDAR_ID,
                CalendarContract.Events.TITLE,
                CalendarContract.Events.DTSTART,
                CalendarContract.Events.DELETED
            )

            // A row matches when its title starts with eventTitle and it lies inside the window
            // from startDate to endDate; rows with DELETED = 1 are excluded. The three ?
            // placeholders are filled, in order, by selectionArgs below.
            val selection =
                " ( " +
                        " (" + CalendarContract.Events.TITLE + " LIKE ?) AND (" +
                        CalendarContract.Events.DTSTART + " >= ?" +
                        " AND " +
                        CalendarContract.Events.DTEND + " <= ?" +
                        ")" +
                        " AND " +
                        " ( " +
                        CalendarContract.Events.DELETED + " != 1" +
                        " ) " +
                        " ) "

            // Example: title "Expo" becomes the pattern "Expo%", followed by the start and end
            // millis as decimal strings. While eventTitle is null, interpolation makes the pattern
            // "null%".
            val selectionArgs = arrayOf("$eventTitle%", startDay.toString(), endDay.toString())


            val cursor = baseActivity.contentResolver.query(
                CalendarContract.Events.CONTENT_URI,
                projection,
                selection,
                selectionArgs,
                null
            )

            if (cursor != null) {

                // moveToFirst is true when at least one row matched. The cursor is closed before
                // that result is returned.
                val isCalendarAdded = cursor.moveToFirst()
                cursor.close()
                return isCalendarAdded

            }


        } catch (e: Exception) {
            e.printStackTrace()
        }


        return false
    }

    /**
     * Deletes the event row by its ID. The label goes back to "add" only when exactly one row was
     * removed; any other count leaves it as it was.
     */
    private fun deleteEvent(eventID: Long) {

        val deleteUri: Uri
        val cr = baseActivity.contentResolver
        val values = ContentValues()
        deleteUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventID)
        val rows: Int = cr.delete(deleteUri, null, null)

        if (rows == 1) {

            layoutDateTime.setAddToCalendar(getString(R.string.add_to_device_calendar), mPrimaryColor)

        }

    }

    /**
     * Copies the date into a Calendar and reads timeInMillis back, which is the same instant as
     * date.time. The locale does not change the value.
     */
    private fun getStartDay(date: Date): Long {

        val calendar: Calendar = Calendar.getInstance(Locale.ENGLISH)
        calendar.time = date

        return calendar.timeInMillis

    }

    /**
     * Has the same body as getStartDay. The end bound is the date's own instant and is not moved
     * to the end of the day.
     */
    private fun getEndDay(date: Date): Long {

        val calendar: Calendar = Calendar.getInstance(Locale.ENGLISH)
        calendar.time = date

        return calendar.timeInMillis

    }


    private fun validateCalendarPermission(startDate: Date, endDate: Date) {

        // When PhoneUtils.checkOSVersion(M) is false, the insert runs directly with no runtime
        // check.
        if (PhoneUtils.checkOSVersion(Build.VERSION_CODES.M)) {

            if (PermissionUtil.hasPermission(
                    requireActivity(),
                    Manifest.permission.WRITE_CALENDAR
                ) && PermissionUtil.hasPermission(
                    requireActivity(),
                    Manifest.permission.READ_CALENDAR
                )
            ) {
                addEventToCalender(startDate, endDate)
            } else {
                // If a rationale is due for WRITE_CALENDAR, a dialog sends the user to the app
                // settings instead of asking again.
                if (PermissionUtil.showRationale(
                        requireActivity(),
                        Manifest.permission.WRITE_CALENDAR
                    )
                ) {
                    val builder = AlertDialog.Builder(requireActivity())
                    builder.setTitle(getString(R.string.permission))
                        .setMessage(getString(R.string.enable_calendar_access_for_adding_event_into_calendar))
                        .setPositiveButton(R.string.go_to_setting) { dialog, which ->
                            PhoneUtils.gotoApplicationSetting(
                                requireActivity()
                            )
                        }
                        .setNegativeButton(R.string.cancel, null)
                    val dialog = builder.create()
                    dialog.show()
                } else {
                    // Asks for both permissions under code 11. onRequestPermissionsResult answers
                    // with the same code.
                    PermissionUtil.requestPermissionFragment(
                        this, arrayOf(
                            Manifest.permission.WRITE_CALENDAR,
                            Manifest.permission.READ_CALENDAR
                        ),
                        11
                    )
                }
            }

        } else {
            addEventToCalender(startDate, endDate)
        }

    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Only grantResults[0] is checked, which is WRITE_CALENDAR by request order. Re-entering
        // validateCalendarPermission then rechecks both permissions before inserting.
        if (requestCode == 11) {

            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                // The edition's start and end, as the tap passes them; without an edition, a
                // grant does nothing further.
                val startDate = mAppEdition.edition?.start
                val endDate = mAppEdition.edition?.end

                if (startDate != null && endDate != null)
                    validateCalendarPermission(startDate, endDate)

            } else {

                showToastMessage(
                    getString(R.string.permission_has_denied)
                )

            }

        }
    }


    /**
     * Walks the calendars table from its first row and logs the ID, display name and account name
     * of each row.
     */
    private fun callCalendarList() {

        // Logs every calendar on the device
        val projection = arrayOf("_id", "calendar_displayName", "account_name")
        val calendarUri = Uri.parse("content://com.android.calendar/calendars")
        val calendarCursor =
            requireActivity().contentResolver.query(calendarUri, projection, null, null, null)

        if (calendarCursor != null) {
            if (calendarCursor.moveToFirst()) {
                val idCol = calendarCursor.getColumnIndex(projection[0])
                val dispNameCol = calendarCursor.getColumnIndex(projection[1])
                val accNameCol = calendarCursor.getColumnIndex(projection[2])

                do {
                    val calendarId = calendarCursor.getString(idCol)
                    val displayName = calendarCursor.getString(dispNameCol)
                    val accountName = calendarCursor.getString(accNameCol)
                    val calendarInfo = String.format(
                        "####Default Calendar = ID %s - Name = %s - Acc Name = %s",
                        calendarId,
                        displayName,
                        accountName
                    )
                    Log.d(TAG, calendarInfo)
                } while (calendarCursor.moveToNext())
                calendarCursor.close()
            }
            Log.d(TAG, "No calendar record")

        } else {

            Log.d(TAG, "Calendar not found")

        }

    }

    /**
     * Shows the progress dialog, then does the provider writes on a new thread. UI changes come
     * back through runOnUiThread.
     */
    fun addEventToCalender(startDate: Date, endDate: Date) {

        Log.d("EventGuideActivity", "${startDate}--${endDate}")

        showProgressDialog(R.string.adding_event)

        val runnable = Runnable {
            try {

                val values = ContentValues()
                // The event always goes into the calendar with ID 1.
                values.put(CalendarContract.Events.CALENDAR_ID, 1)
                values.put(CalendarContract.Events.TITLE, eventTitle)
                values.put(CalendarContract.Events.DESCRIPTION, eventTitle)
                values.put(CalendarContract.Events.EVENT_LOCATION, eventLocation)

                val timeZone = Calendar.getInstance().timeZone
                // This is the short, non-daylight display name of the device's default time zone.
                val strTimezone = timeZone.getDisplayName(false, TimeZone.SHORT)

                values.put(CalendarContract.Events.EVENT_TIMEZONE, strTimezone)

                // The start and end go in as the dates' own millisecond values, unchanged.
                values.put(CalendarContract.Events.DTSTART, getStartDay(startDate))
                values.put(CalendarContract.Events.DTEND, getEndDay(endDate))

                // Adding alarm to calender event
                values.put(CalendarContract.Events.HAS_ALARM, 1)

                val uri = requireActivity().contentResolver
                    .insert(CalendarContract.Events.CONTENT_URI, values)


                // A null insert result is turned into an exception, so the catch hides the
                // progress dialog and shows the failure message.
                if (uri == null) throw NullPointerException("Event Uri is null")

                // The new row ID is the URI's last segment. An empty segment leaves eventId at 0,
                // so the label stays unchanged. A non-numeric segment throws into the catch.
                val eventIdString = uri.lastPathSegment
                var eventId = 0L
                if (!eventIdString.isNullOrEmpty()) {
                    eventId = eventIdString.toLong()
                }

                // The label and the progress dialog are handled on the UI thread, while this
                // thread goes on to insert the reminder. A reminder failure also reaches the
                // catch.
                baseActivity.runOnUiThread {

                    if (eventId > 0) {

                        layoutDateTime.setAddToCalendar(
                            getString(R.string.added_to_device_calendar),
                            ContextCompat.getColor(requireContext(), R.color.md_red_500)
                        )
                    }

                    Log.d("Insert", eventId.toString())
                    hideProgressDialog()
                }

                val reminderValues = ContentValues().apply {

                    // Links the reminder to the new event through eventId, which is 0 when no ID
                    // was parsed.
                    put(CalendarContract.Reminders.EVENT_ID, eventId)

                    // Set the alarm to be triggered 5 minutes before the event starts
                    put(CalendarContract.Reminders.MINUTES, 5)

                    // METHOD_ALERT delivers the reminder as an on-device alert.
                    put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT)


                }


                requireActivity().contentResolver.insert(
                    CalendarContract.Reminders.CONTENT_URI,
                    reminderValues
                )


            } catch (e: Exception) {
                baseActivity.runOnUiThread {
                    hideProgressDialog()
                    showCustomMessage(getString(R.string.failed_add_event), false)
                }
            }

        }

        // The thread is started and not kept, so no reference remains to join or stop it.
        val mThread = Thread(runnable)
        mThread.start()

    }


    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stores the base class's bottomBarVisibilityState under BOTTOM_BAR_STATE, the same key
        // restorePreviousStates reads.
        outState.putBoolean(AppConstants.BOTTOM_BAR_STATE, bottomBarVisibilityState)
    }

    private fun restorePreviousStates(savedInstanceState: Bundle) {

        // getBoolean returns false when the key is absent, so the bar then counts as shown.
        isBottomBarHidden = savedInstanceState.getBoolean(AppConstants.BOTTOM_BAR_STATE)

    }

    override fun onResume() {
        super.onResume()

        // Selects tab 1 in the host, but only when the host is a HomePageActivity.
        if (baseActivity is HomePageActivity) {
            (baseActivity as HomePageActivity).selectTab(1)
        }

        // Reapplies the recorded bar state each time the screen resumes.
        if (isBottomBarHidden) {

            hideBottomBar()

        } else {

            showBottomBar()

        }

    }

    override fun onStop() {
        super.onStop()
        // Records the bar state on stop so that onResume can reapply it after returning.
        isBottomBarHidden = bottomBarVisibilityState
    }

    /**
     * Gives main_layout full width, zero height and a 72 dp bottom margin, only when its params
     * are FrameLayout.LayoutParams. Other param types are left unchanged.
     */
    private fun bottomMarginToContent() {

        val layoutParams = this.requireView().findViewById<ConstraintLayout>(R.id.main_layout).layoutParams

        Log.d("Params", layoutParams.toString())

        if (layoutParams is FrameLayout.LayoutParams) {
            layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
            layoutParams.height = 0;
            layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, DensityUtils.dpToPx(72));

            // The params are assigned back so the view applies the changed width, height and
            // margin.
            this.requireView().findViewById<ConstraintLayout>(R.id.main_layout).layoutParams = layoutParams
        }

    }


}
