/*
 * Shows a multi-choice dialog of the current edition's product categories, with those passed to
 * appendSelectedInterest already checked. The checks live in a boolean array that each tap
 * updates. Save hands the checked categories to the hosting activity as a
 * MultiSelectDialogListener, tagged with R.id.img_add_interest.
 */
package com.dalnobex.event.ui.profile.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import com.dalnobex.event.R
import com.dalnobex.event.dao.db.RealmSingleton
import com.dalnobex.event.dao.model.product.ProdCategoryResponse.ProductCategoryDetail
import com.dalnobex.event.helper.multiselect.MultiSelectDialogFragment
import com.dalnobex.event.networking.response.syncresponse.exhibitor.RMProductCategory
import com.dalnobex.event.ui.base.BaseDialogFragment

/** Picks the product categories of the edition the user is interested in; the host gets the choice. */
class EditInterestDialogFragment : BaseDialogFragment() {
    /**
     * Category ids only; an id appended twice counts once.
     */
    private val selected = mutableSetOf<Int>()

    /**
     * Must run before the dialog is created, since onCreateDialog reads the set then. Null adds
     * nothing.
     */
    fun appendSelectedInterest(interests: List<ProductCategoryDetail>?) {
        interests?.forEach { selected.add(it.productCategoryId) }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The sorted order fixes each category's index, which the checked array and the chosen
        // item index share.
        val categories = RealmSingleton.fetchAsMutableList(RMProductCategory::class.java, "editionId", baseActivity.editionID)
            .sortedBy { it.name }
            .map { ProductCategoryDetail().apply { productCategoryId = it.productCategoryId; name = it.name } }
        // Runs parallel to categories: ids 3, 7 and 9 with 7 selected give false, true, false.
        val checked = BooleanArray(categories.size) { categories[it].productCategoryId in selected }
        // If the host activity is not a listener, Save does nothing further; Cancel just closes.
        return AlertDialog.Builder(requireContext(), R.style.AlertDialogTheme)
            .setTitle(R.string.interests)
            .setMultiChoiceItems(categories.map { it.name }.toTypedArray(), checked) { _, which, isChecked -> checked[which] = isChecked }
            .setPositiveButton(R.string.save) { dialog, _ ->
                @Suppress("UNCHECKED_CAST")
                (activity as? MultiSelectDialogFragment.MultiSelectDialogListener<ProductCategoryDetail>)
                    ?.onMultiSelectResponse(dialog as Dialog, R.id.img_add_interest, categories.filterIndexed { i, _ -> checked[i] })
            }
            .setNegativeButton(R.string.cancel, null)
            .create()
    }

    companion object {
        @JvmStatic
        fun newInstance() = EditInterestDialogFragment()
    }
}
