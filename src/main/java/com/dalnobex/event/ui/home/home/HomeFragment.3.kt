package com.dalnobex.event.ui.home.home

import android.graphics.Typeface
import android.os.Build
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import com.dalnobex.event.R
import com.dalnobex.event.dao.model.profile.ProfileDetail
import com.dalnobex.event.enums.EnumMobilePersona
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener
import com.dalnobex.event.ui.base.BaseFragment
import com.dalnobex.event.ui.base.ReloadAttendees
import com.dalnobex.event.ui.base.ReloadScreen
import com.dalnobex.event.ui.home.HomePageActivity
import com.dalnobex.event.ui.profile.ProfileDetailActivity
import com.dalnobex.event.utils.applyColor
import com.dalnobex.event.utils.disable
import com.dalnobex.event.utils.getActionbarHeight
import com.dalnobex.event.utils.isAllowed

class HomeFragment : BaseFragment(), HomePageActivity.FragmentInterface,
    OnRecyclerViewClickListener, View.OnClickListener,
    ReloadScreen, ReloadAttendees {

    private val TAG = HomeFragment::class.java.simpleName
    private lateinit var btnLogin: AppCompatButton
    private lateinit var mToolbar: Toolbar
    private lateinit var profileGroup: Group
    private lateinit var profileProgress: ProgressBar
    private lateinit var textInitials: TextView
    private lateinit var toolbarTitle: AppCompatTextView

    private fun createOrUpdateHomeUI(from: String) {
        // Skipped while the fragment is detached, because the steps below read its view and host
        // activity.
        if (isAdded) {
            Log.d("RefreshHomeCAlled", from)
            createSlider()
            createToolsMenuRecyclerView()
            val profileDetail: ProfileDetail? = baseActivity.fetchRegistrationDetails()
            fetchHomeRecyclerList()

            // Throws if the user type has not been set on the activity yet.
            val homeToolbarTitle = createHomeToolbarTitle(baseActivity.userType!!)
            createToolbarWithToggle(mToolbar, toolbarTitle, btnLogin, homeToolbarTitle)

            // Shift the title by half the action bar height, on the side matching the layout direction
            val params =
                (view?.findViewById<View>(R.id.toolbar_title) as AppCompatTextView).layoutParams as ConstraintLayout.LayoutParams
            if (baseActivity.isRtl()) {
                params.setMargins(0, 0, getActionbarHeight(baseActivity) / 2, 0)
            } else {
                params.setMargins(getActionbarHeight(baseActivity) / 2, 0, 0, 0)
            }

            (view?.findViewById<View>(R.id.toolbar_title) as AppCompatTextView).layoutParams = params
            Log.d("LoginButtonWidth", (view?.findViewById<View>(R.id.button_login) as AppCompatButton).width.toString())
            Log.d("LoginButtonHeight", (view?.findViewById<View>(R.id.button_login) as AppCompatButton).height.toString())

            when {
                // The guest branch needs both the guest flag and the guest persona; a logged-in
                // user who fails it falls to the next branch, and anyone matching neither keeps
                // the current visibility.
                editionPreferences.isGuestUser && baseActivity.userType == EnumMobilePersona.GUEST.string -> {
                    btnLogin.visibility = View.VISIBLE
                    profileGroup.visibility = View.GONE
                }
                editionPreferences.isUserLoggedIn -> {
                    // INVISIBLE rather than GONE keeps the button's space in the layout, so the
                    // title and profile views do not shift.
                    btnLogin.visibility = View.INVISIBLE
                    profileGroup.visibility = View.VISIBLE
                    profileProgress.visibility = View.INVISIBLE

                    // Built from the first character of each name; if either name is missing the
                    // template prints "null" in its place, and an empty name throws on get(0).
                    val profileText =
                        "${baseActivity.loginDetail?.firstName?.get(0)}${baseActivity.loginDetail?.lastName?.get(0)}"

                    textInitials.background.applyColor(R.id.text_bg_color, mActionColor)
                    textInitials.text = profileText

                    // A missing profile or completion counts as 0, which hides the progress ring.
                    val completion: Int = profileDetail?.profileCompletion?.completion ?: 0
                    // Only exhibitors with a positive completion see the ring; the initials are
                    // then replaced by the percentage, e.g. 40 becomes "40%".
                    if (completion > 0 && baseActivity.userType == EnumMobilePersona.EXHIBITOR.name) {
                        profileProgress.visibility = View.VISIBLE
                        profileProgress.progress = completion
                        val percentage = String.format("%d%s", completion, "%")
                        textInitials.text = percentage
                        textInitials.setTypeface(textInitials.typeface, Typeface.BOLD)
                        // Elevation exists only from Lollipop on, so older devices skip it.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            textInitials.elevation = 50f
                        }
                    }

                    val isEnabled = profileDetail?.b2bProfileStatus?.isAllowed() ?: false
                    // Without B2B access the profile is always reachable; with access it opens
                    // only when the B2B status is allowed, and otherwise the initials stay
                    // disabled.
                    when {
                        !baseActivity.isB2BAccessAllowed() -> {
                            textInitials.setOnClickListener { baseActivity?.navigateTo(ProfileDetailActivity::class.java) }
                        }
                        isEnabled -> {
                            textInitials.setOnClickListener { baseActivity?.navigateTo(ProfileDetailActivity::class.java) }
                        }
                        else -> {
                            textInitials.isClickable = false
                            textInitials.disable()
                        }
                    }

                    Log.d(TAG, "createOrUpdateHomeUI: $profileDetail")
                    Log.d(TAG, "createOrUpdateHomeUI: ${profileDetail?.b2bProfileStatus}")

                }
            }


        }
    }

}
