/*
 * Shows one floor plan image from local Realm data and places a pin on it. The arguments select
 * the plan, the exhibitor and the session location. The exhibitor's booth takes precedence over
 * the location, and the pin moves again after every layout of the image.
 */
package com.dalnobex.event.ui.map

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.dalnobex.event.R
import com.dalnobex.event.dao.db.RealmSingleton
import com.dalnobex.event.networking.response.syncresponse.exhibitor.RMExhibitor
import com.dalnobex.event.networking.response.syncresponse.floor_plan.RMFloorPlan
import com.dalnobex.event.networking.response.syncresponse.items.RMLocation
import com.dalnobex.event.ui.base.BaseFragment
import com.dalnobex.event.utils.gone
import com.dalnobex.event.utils.loadWithPlaceHolder
import com.dalnobex.event.utils.setTintColor

/**
 * A floor plan of the edition with a pin on the exhibitor's booth or the session location
 * (their x/y are pixels of the plan image). Opened from the side menu it has no back arrow.
 */
class FloorPlanFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_floor_plan, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = requireArguments()
        // Matched on both plan id and the current edition, so a plan from another edition counts
        // as missing.
        val plan = RealmSingleton.selectRecordAsJavaModel(RMFloorPlan::class.java,
            arrayOf("floorPlanId", "editionId"), arrayOf(args.getInt("floor_plan_id"), editionID))
        createThemedToolbar(view.findViewById(R.id.toolbar), view.findViewById(R.id.toolbar_title),
            plan?.title ?: getString(R.string.floor_plan), !args.getBoolean("from_menu"))
        val pin = view.findViewById<ImageView>(R.id.img_pin).apply { setTintColor(mPrimaryColor) }
        if (plan == null) {
            showCustomMessage(getString(R.string.location_not_available), false)
            return pin.gone()
        }
        val exhibitor = RealmSingleton.selectRecordAsJavaModel(RMExhibitor::class.java, "exhibitorId", args.getInt("exhibitor_id"))
        val location = RealmSingleton.selectRecordAsJavaModel(RMLocation::class.java, "sessionLocationId", args.getInt("location_id"))
        // The exhibitor takes precedence; its label joins the catalog name and booth number that
        // are not null, e.g. a name with booth B12 gives "name - B12", and with a null booth just
        // the name.
        val place = exhibitor?.let { Triple(listOfNotNull(it.catalogName, it.boothNumber).joinToString(" - "), it.xAxis, it.yAxis) }
            ?: location?.let { Triple(it.name, it.xAxis, it.yAxis) }
        view.findViewById<TextView>(R.id.text_place).text = place?.first
        val image = view.findViewById<ImageView>(R.id.img_floor_plan)
        requireContext().loadWithPlaceHolder(appPreferenceManager.storageUrl + plan.imagePath, image, R.drawable.exhibitor_place_holder)
        // With no place, or with a plan size of zero or less (which would divide by zero below),
        // the pin is hidden; the image is still loaded.
        if (place == null || plan.imageWidth <= 0 || plan.imageHeight <= 0) return pin.gone()
        image.addOnLayoutChangeListener { v, _, _, _, _, _, _, _, _ ->
            pin.x = v.x + (v.width * place.second / plan.imageWidth).toFloat() - pin.width / 2f
            // Subtracting the full pin height puts the pin's bottom edge on the point.
            pin.y = v.y + (v.height * place.third / plan.imageHeight).toFloat() - pin.height
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(floorPlanId: Int, fromMenu: Boolean, exhibitorId: Int, locationId: Int) = FloorPlanFragment().apply {
            arguments = Bundle().apply {
                putInt("floor_plan_id", floorPlanId)
                putBoolean("from_menu", fromMenu)
                putInt("exhibitor_id", exhibitorId)
                putInt("location_id", locationId)
            }
        }
    }
}
