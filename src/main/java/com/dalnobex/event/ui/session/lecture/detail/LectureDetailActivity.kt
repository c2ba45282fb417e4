/*
 * Shows one lecture, read from Realm by the id in the fragment arguments: its name, session name,
 * date and time card, location card, and an HTML description with a read-more dialog. newInstance
 * stores the id and name in the arguments and onViewCreated reads them back. The fragment must
 * therefore be built through newInstance, since requireArguments throws otherwise.
 */
package com.dalnobex.event.ui.session.lecture.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.dalnobex.event.R
import com.dalnobex.event.custom.CardAgendaView
import com.dalnobex.event.dao.db.RealmSingleton
import com.dalnobex.event.networking.response.syncresponse.lectures.RMLecture
import com.dalnobex.event.ui.base.BaseFragment
import com.dalnobex.event.utils.SessionDetailDialog

/** One lecture: name, session, day and time, location and description. A fragment HomePageActivity shows. */
class LectureDetailActivity : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_lecture_detail, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = requireArguments()
        // The toolbar title comes from the name argument, not from the Realm record, so it is set
        // even when the lookup below finds nothing.
        createThemedToolbar(view.findViewById<Toolbar>(R.id.toolbar), view.findViewById(R.id.toolbar_title), args.getString(LECTURE_NAME), true)
        view.findViewById<View>(R.id.layout_header).setBackgroundColor(mPrimaryColor)
        val lecture = RealmSingleton.selectRecordAsJavaModel(RMLecture::class.java, "id", args.getInt(LECTURE_ID))
        // A missing record shows a toast and closes the screen. The return keeps the code below
        // from reading a null lecture.
        if (lecture == null) {
            showToastMessage(R.string.lecture_detail_not_found)
            closeActivity()
            return
        }
        view.findViewById<TextView>(R.id.text_name).text = lecture.name
        view.findViewById<TextView>(R.id.text_session_name).text = lecture.session?.name
        view.findViewById<CardAgendaView>(R.id.layout_date_time).apply {
            setIconColor(mPrimaryColor)
            setTitle(lecture.startUIDate)
            setSubTitle("${lecture.startUITime} - ${lecture.endUITime}")
        }
        view.findViewById<CardAgendaView>(R.id.layout_location).apply {
            setIconColor(mPrimaryColor)
            setTitle(lecture.location?.name)
            // The card is hidden when the location or its name is null or empty.
            visibility = if (lecture.location?.name.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        view.findViewById<CardAgendaView>(R.id.layout_description).apply {
            visibility = if (lecture.description.isNullOrEmpty()) View.GONE else View.VISIBLE
            // A read-more tap opens SessionDetailDialog with the full description. The dialog goes
            // on the child fragment manager, so it belongs to this fragment.
            addReadMoreAsHtml(lecture.description, mPrimaryColor, object : CardAgendaView.ReadMoreClick {
                override fun readMoreClicked() =
                    SessionDetailDialog.newInstance(message = lecture.description).show(childFragmentManager, "detail_message")
            })
        }
    }

    companion object {
        private const val LECTURE_ID = "lecture_id"
        private const val LECTURE_NAME = "lecture_name"

        /** [position] is the row the caller came from; this screen changes no row. */
        @JvmStatic
        @Suppress("UNUSED_PARAMETER")
        fun newInstance(lectureId: Int, lectureName: String?, position: Int) = LectureDetailActivity().apply {
            // The keys are the private constants that onViewCreated reads. The position is not
            // stored.
            arguments = Bundle().apply {
                putInt(LECTURE_ID, lectureId)
                putString(LECTURE_NAME, lectureName)
            }
        }
    }
}
