/*
 * Edition picker. It reads the active RMAppEdition records (status 1) from Realm and lists each
 * one with its name and logo. A tap writes the chosen edition's ids and time zone to preferences,
 * sets the shared DateTimeUtil time zone, opens SplashActivity and finishes. The inner adapter
 * calls selectEdition directly, so no separate click listener is needed.
 */
package com.dalnobex.event.ui.exhibition

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalnobex.event.R
import com.dalnobex.event.api.ApiServiceUtil
import com.dalnobex.event.dao.db.RealmSingleton
import com.dalnobex.event.networking.response.authapp.RMAppEdition
import com.dalnobex.event.ui.base.BaseActivity
import com.dalnobex.event.ui.splash.SplashActivity
import com.dalnobex.event.utils.DateTimeUtil
import com.dalnobex.event.utils.loadImage

/**
 * Lists the app's active editions; choosing one stores it as the current edition (the same
 * preferences AppSplashActivity writes for a single edition) and opens its splash.
 */
class ExhibitionSelectionActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exhibition_selection)
        statusBarLightMode(this, true)
        // Read once in onCreate; the list does not refresh while this screen stays open.
        val editions = RealmSingleton.fetchAsMutableListActiveOnly(RMAppEdition::class.java, "status", 1)
        findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = EditionAdapter(editions)
        }
    }

    private fun selectEdition(edition: RMAppEdition) {
        // If the nested edition or its time zone is missing, Asia/Dubai is used, and that value is
        // both stored and applied.
        val timeZone = edition.edition?.timeZone ?: "Asia/Dubai"
        // Each preference is saved on its own line, and all four are written before the splash
        // opens, so the next screen reads the new edition.
        easyPreference.addInt("selected_app_edition_id", edition.id).save()
        easyPreference.addInt("event_id", edition.eventId).save()
        easyPreference.addInt("edition_id", edition.editionId).save()
        easyPreference.addString("event_time_zone", timeZone).save()
        // Applies the zone to the app-wide date helper straight away, so it matches the stored
        // event_time_zone.
        DateTimeUtil.getInstance().timeZone = timeZone
        navigateTo(SplashActivity::class.java)
        // Finishing removes the picker from the back stack, so pressing back from the splash does
        // not return here.
        finish()
    }

    private inner class EditionAdapter(private val editions: List<RMAppEdition>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.edition_item_view, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val edition = editions[position]
            holder.itemView.findViewById<TextView>(R.id.text_name).text = edition.name
            // If makeUrl returns null, no logo is loaded for this row.
            ApiServiceUtil.makeUrl(appPreferenceManager, edition.logo)?.let {
                loadImage(this@ExhibitionSelectionActivity, it, holder.itemView.findViewById<ImageView>(R.id.img_icon))
            }
            holder.itemView.setOnClickListener { selectEdition(edition) }
        }

        override fun getItemCount() = editions.size
    }
}
