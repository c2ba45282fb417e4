/*
 * Loads the current edition's note from EasyPreference into the text field and writes it back when
 * Save is tapped. The toolbar and Save button take their colours later, in onApplyTheme, once an
 * RMAppEdition is supplied.
 */
package com.dalnobex.event.ui.enotes

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import com.dalnobex.event.R
import com.dalnobex.event.networking.response.authapp.RMAppEdition
import com.dalnobex.event.ui.base.BaseActivity

/** The user's notes on the edition (e-notes), kept on the device. */
class EnotesActivity : BaseActivity() {
    private lateinit var editNotes: EditText
    /**
     * Each edition has its own key, so each keeps a separate note. For example, edition 7 uses
     * enotes_7.
     */
    private val key get() = "enotes_$editionID"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_enotes)
        editNotes = findViewById(R.id.et_notes)
        // With no saved note the field starts empty.
        editNotes.setText(easyPreference.getString(key, ""))
        findViewById<Button>(R.id.btn_save).setOnClickListener {
            easyPreference.addString(key, editNotes.text.toString()).save()
            showCustomMessage(getString(R.string.notes_saved), true)
        }
        getAppEditionDetail()
    }

    override fun onApplyTheme(appEdition: RMAppEdition) {
        super.onApplyTheme(appEdition)
        createThemedToolbar(findViewById(R.id.toolbar), findViewById(R.id.toolbar_title), getString(R.string.e_notes), true, mPrimaryColor)
        findViewById<Button>(R.id.btn_save).setBackgroundColor(mPrimaryColor)
    }
}
