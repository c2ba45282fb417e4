/*
 * Runs the second onboarding form, where the user enters company details, gender, a short bio, a
 * cropped profile picture and answers to match-making questions, then submits them as one profile
 * request. Questions come from the hosting SetupAccountActivity and are shown through
 * ParentAdapter. Tapping a question opens a single- or multi-select dialog, and the chosen options
 * are passed back to the adapter. The picture goes from a gallery pick or camera capture, after
 * permission checks, into a square crop whose output URI is kept in selectedImagePath. Proceed
 * validates the fields in a fixed order, builds a UserInterestAndProfile with one Dynamic per
 * question and the image as Base64 JPEG, and hands it to the presenter. proceedToNext, when
 * invoked, records completion and opens the home screen.
 */
package com.dalnobex.event.ui.b2b.onboarding.fragments.step2

import android.app.Activity.RESULT_OK
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.view.ViewCompat
import androidx.fragment.app.DialogFragment

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.dalnobex.event.R
import com.dalnobex.event.helper.MyHandlerImpl
import com.dalnobex.event.helper.multiselect.MultiSelectDialogWithOutSearchFragment
import com.dalnobex.event.master.MasterDataManager
import com.dalnobex.event.master.dialog.MasterDialogFragment
import com.dalnobex.event.master.dialog.MasterDialogSingleSelectionWithOutSearchFragment
import com.dalnobex.event.master.dialog.MatchMakingMultiSelectCallBack
import com.dalnobex.event.master.model.MasterData
import com.dalnobex.event.networking.NetworkController
import com.dalnobex.event.networking.b2b.onboarding.request.Dynamic
import com.dalnobex.event.networking.b2b.onboarding.request.UserInterestAndProfile
import com.dalnobex.event.networking.b2b.onboarding.response.MatchMaking
import com.dalnobex.event.networking.b2b.onboarding.response.MatchMakingOptions
import com.dalnobex.event.ui.b2b.onboarding.activities.OnBoardingActivity
import com.dalnobex.event.ui.b2b.onboarding.activities.SetupAccountActivity
import com.dalnobex.event.ui.b2b.onboarding.fragments.step1.OnChildItemClickListener
import com.dalnobex.event.ui.b2b.onboarding.fragments.step1.ParentAdapter
import com.dalnobex.event.ui.b2b.onboarding.interfaces.MoveViewPager
import com.dalnobex.event.ui.base.BaseDialogFragment
import com.dalnobex.event.ui.base.BaseFragment
import com.dalnobex.event.ui.home.HomePageActivity
import com.dalnobex.event.ui.product.create.AddProductDetail
import com.dalnobex.event.ui.product.create.CropActivity
import com.dalnobex.event.utils.ControlUtil
import com.dalnobex.event.utils.DateTimeUtil
import com.dalnobex.event.utils.DrawableUtil
import com.dalnobex.event.utils.FileUtil
import com.dalnobex.event.utils.KeyboardUtils
import com.dalnobex.event.utils.PermissionUtil
import com.dalnobex.event.utils.PhoneUtils
import com.dalnobex.event.utils.ValidationUtil
import com.dalnobex.event.utils.gone
import com.dalnobex.event.utils.getString
import com.dalnobex.event.utils.getTrimedText
import com.dalnobex.event.utils.show
import com.yalantis.ucrop.UCrop

import kotlinx.android.synthetic.main.step2_fragment.*

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener
import net.yslibrary.android.keyboardvisibilityevent.Unregistrar

/**
 * Serves as the Step2Contract view and as the callback target for the question adapter, the
 * master-data list dialog and both match-making option dialogs. Those dialogs reach it through
 * setTargetFragment.
 */
class Step2Fragment : BaseFragment(), Step2Contract.View,
    ParentAdapter.OnParentItemClickListener, OnChildItemClickListener,
    MasterDialogFragment.IMasterItemSelectionListener,
    MultiSelectDialogWithOutSearchFragment.MultiSelectDialogListener<MatchMakingOptions>,
    MasterDialogSingleSelectionWithOutSearchFragment.IMasterItemSelectionListener {
    /**
     * Null until onViewCreated builds it. Every later call goes through ?. so calls made before
     * then do nothing.
     */
    private var adapter: ParentAdapter? = null
    /**
     * Assigned in onAttach only when the host context implements MoveViewPager; otherwise it stays
     * null.
     */
    var moveViewPager: MoveViewPager? = null
    private var keyboardListener: Unregistrar? = null
    /**
     * String form of the crop output URI. callApi requires it to be non-empty, and
     * prepareApiRequest decodes the file it points to.
     */
    var selectedImagePath: String? = null
    /**
     * Assigned in onViewCreated and read in proceedToNext. Reading it before onViewCreated runs
     * throws UninitializedPropertyAccessException.
     */
    lateinit var userSelectedTimeZone : String
    /**
     * Target URI handed to the camera in openCamera. The camera result carries no image data, so
     * onActivityCameraResult reads the picture location back from this field.
     */
    private var imageUri: Uri? = null
    private var masterDataManager: MasterDataManager? = null
    /**
     * Match-making questions. populateData replaces the list, and hasEmptySelection and
     * prepareApiRequest read each entry's profileCheckedOptions at submit time.
     */
    var parentData: List<MatchMaking> = ArrayList()
    /**
     * Created lazily in onViewCreated, so a recreated view keeps the same presenter instance.
     */
    private var presenter: Step2Contract.Presenter? = null

    companion object {
        private const val TAG = "Step2Fragment"
        private const val KEY = "BUNDLE_DATA"
        /**
         * Stores the time zone under OnBoardingActivity.SELECTED_TIME_ZONE, which onViewCreated
         * reads back.
         */
        fun newInstance(timeZone: String): Step2Fragment {
            val args = Bundle()
            args.putString(OnBoardingActivity.SELECTED_TIME_ZONE, timeZone)
            val fragment = Step2Fragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Part of Step2Contract.View. This screen has no empty-state layout, so the call is ignored.
     */
    override fun emptyLayoutVisibility(visibility: Boolean) {
        // do nothing
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.step2_fragment, container, false)
    }

    /**
     * Order matters here: the presenter must exist before populateData is called on it, and the
     * adapter must exist before the presenter pushes data back through populateData.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (presenter == null) {
            presenter = Step2Presenter(this)
        }
        // onResume calls onViewAttached again, so on first display the presenter is attached
        // twice.
        presenter?.onViewAttached(this)
        Log.d(TAG, "onViewCreated: TimeZone2" + requireArguments().getString(OnBoardingActivity.SELECTED_TIME_ZONE))
        // Falls back to the device's current time zone from DateTimeUtil when the argument is
        // absent.
        userSelectedTimeZone = requireArguments().getString(OnBoardingActivity.SELECTED_TIME_ZONE, DateTimeUtil.getInstance().currentTimeZone)
        // Turns off the list's own nested scrolling so that its parent handles the scrolling.
        ViewCompat.setNestedScrollingEnabled(optionsRecyclerView, false)

        // Built over parentData, which here is still the initial empty list. Real questions arrive
        // later through populateData and adapter.addItems.
        adapter = ParentAdapter(
            false, false, parentData,
            true, true, mPrimaryColor,
            this, this
        )
        optionsRecyclerView!!.adapter = adapter
        // Source of the company-type and country lists. It caches responses in the activity's
        // cache directory through the cache interceptor.
        masterDataManager = MasterDataManager(
            this, NetworkController.CacheInterceptor(requireContext()),
            requireActivity().cacheDir
        )

        btnProceed.background = DrawableUtil.setButtonFilledDrawable(
            btnProceed, mPrimaryColor
        )

        btnProceed.setOnClickListener {
            callApi()
        }
        imgProfilePicture.setOnClickListener { onCaptureClick(it) }

        // The cast throws ClassCastException if the host is not a SetupAccountActivity.
        val matchMakings = (requireActivity() as SetupAccountActivity).matchMakings
        if (matchMakings != null) {
            // When the activity has no questions, the question section is hidden.
            // hasEmptySelection then sees an empty parentData and does not block submission.
            if (matchMakings.isEmpty()) {
                constraintLayout5.gone()
            } else {
                // Seeds each question's profile answers from its checkedOptions only when none are
                // set yet. For example, checkedOptions [A, B] with empty profileCheckedOptions
                // becomes [A, B], but an existing [C] is kept. Answers made earlier on the same
                // activity-held objects therefore survive view recreation.
                for (matchMaking in matchMakings) {
                    if (matchMaking.profileCheckedOptions.isEmpty()) {
                        matchMaking.profileCheckedOptions.addAll(matchMaking.checkedOptions)
                    }
                }
                presenter?.populateData(matchMakings)
            }
        } else constraintLayout5.gone()

        // Wires the gender, company-type and country fields to their picker dialogs.
        selectGender()
        selectCompanyEntity()
        selectCountries()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is MoveViewPager) {
            moveViewPager = context
        }
    }

    override fun onResume() {
        super.onResume()
        presenter?.onViewAttached(this)
        // The keyboard listener is removed in onPause, so it is registered on every resume.
        registerKeyBoardListener()
    }

    /**
     * On API 23 and above there are three outcomes. After an earlier denial, a rationale dialog
     * leads to app settings. Otherwise storage permission is requested through the activity with
     * code 10. If permission is already granted, the gallery opens. Below API 23 permissions are
     * granted at install, so the gallery opens directly.
     */
    private fun validateGalleryPermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (!PermissionUtil.hasPermission(
                    requireActivity(),
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            ) {
                if (PermissionUtil.showRationale(
                        requireActivity(),
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                ) {
                    val builder = AlertDialog.Builder(requireActivity())
                        .setTitle(getString(R.string.permission))
                        .setMessage(getString(R.string.enable_storage_access_for_product))
                        .setPositiveButton(
                            getString(R.string.go_to_setting)
                        ) { dialogInterface, i -> PhoneUtils.gotoApplicationSetting(requireActivity()) }
                        .setNegativeButton(R.string.cancel, null)
                    val dialog = builder.create()
                    dialog.show()
                } else {
                    PermissionUtil.requestPermission(
                        requireActivity(),
                        arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        10
                    )
                }
            } else {
                openGallery()
            }
        } else {
            openGallery()
        }
    }

    /**
     * ACTION_PICK restricted to images. Request code 1 is routed to onActivityGalleryResult.
     */
    private fun openGallery() {
        val intent = Intent(Intent.ACTION_PICK)
        intent.setDataAndType(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*"
        )
        startActivityForResult(intent, 1)
    }

    /**
     * The camera path needs both CAMERA and WRITE_EXTERNAL_STORAGE because the photo is written to
     * the public DCIM directory. Camera is checked first, then storage, and each missing one gets
     * a rationale dialog or a request under code 12.
     */
    private fun validateCameraPermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (!PermissionUtil.hasPermission(
                    requireActivity(),
                    android.Manifest.permission.CAMERA
                )
            ) {
                if (PermissionUtil.showRationale(
                        requireActivity(),
                        android.Manifest.permission.CAMERA
                    )
                ) {
                    val builder = AlertDialog.Builder(
                        requireActivity(), R.style.AlertDialogTheme
                    )
                        .setTitle(getString(R.string.permission))
                        .setMessage(getString(R.string.enable_camera_for_products))
                        .setPositiveButton(
                            getString(R.string.go_to_setting)
                        ) { dialogInterface, i -> PhoneUtils.gotoApplicationSetting(requireActivity()) }
                        .setNegativeButton(R.string.cancel, null)
                    val dialog = builder.create()
                    dialog.show()
                } else {
                    // Asks for both permissions at once. onRequestPermissionsResult checks only
                    // the first result, so after a camera grant validateCameraPermission runs
                    // again and falls into the storage branch if storage is still missing.
                    PermissionUtil.requestPermissionFragment(
                        this, arrayOf(
                            android.Manifest.permission.CAMERA,
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ),
                        12
                    )
                }
            } else if (!PermissionUtil.hasPermission(
                    requireActivity(),
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            ) {
                // Reached only when the camera is already granted, so only storage is requested
                // here.
                if (PermissionUtil.showRationale(
                        requireActivity(),
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                ) {
                    val builder = AlertDialog.Builder(
                        requireActivity(), R.style.AlertDialogTheme
                    )
                        .setTitle(getString(R.string.permission))
                        .setMessage(getString(R.string.enable_storage_access_for_product))
                        .setPositiveButton(
                            getString(R.string.go_to_setting)
                        ) { dialogInterface, i -> PhoneUtils.gotoApplicationSetting(requireActivity()) }
                        .setNegativeButton(R.string.cancel, null)
                    val dialog = builder.create()
                    dialog.show()
                } else {
                    PermissionUtil.requestPermissionFragment(
                        this, arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE), 12
                    )
                }
            } else {
                openCamera()
            }
        } else {
            openCamera()
        }
    }

    /**
     * Names the photo IMG_ plus a 12-digit ddMMyyHHmmss stamp plus .jpg. Two captures within the
     * same second resolve to the same file name.
     */
    private fun openCamera() {
        val filename = "IMG_" + DateTimeUtil.getInstance().getTodayDate("ddMMyyHHmmss") + ".jpg"
        val path =
            File(
                Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DCIM
                ).absolutePath,
                filename
            )
        val photoFile = File(path.absolutePath)
        // Below Android N a plain file URI is passed. From N on, FileProvider builds a content
        // URI, and getUriForFile throws IllegalArgumentException unless a provider with authority
        // packageName + ".authority" covering this path is declared.
        imageUri =
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) Uri.fromFile(
                photoFile
            ) else FileProvider.getUriForFile(
                requireContext(), requireActivity().packageName + ".authority", path
            )
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
        // Shows a toast instead of launching when no app can handle image capture. Request code 2
        // is routed to onActivityCameraResult.
        if (intent.resolveActivity(requireActivity().packageManager) != null) startActivityForResult(
            intent, 2
        ) else showToastMessage(getString(R.string.camera_not_found))
    }

    /**
     * Only grantResults[0] decides the outcome. On a grant, the matching validate method runs
     * again, which either opens the picker or asks for whatever is still missing. Codes other than
     * 10 and 12 are ignored.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            10 -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                validateGalleryPermission()
            } else {
                showToastMessage(getString(R.string.permission_has_denied))
            }
            12 -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                validateCameraPermission()
            } else {
                showToastMessage(getString(R.string.permission_has_denied))
            }
            else -> {
            }
        }
    }

    /**
     * Code 1 is the gallery, 2 is the camera and UCrop.REQUEST_CROP is the crop screen. A crop
     * result that is neither OK nor RESULT_ERROR, such as a cancel, does nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            1 -> onActivityGalleryResult(resultCode, data)
            2 -> onActivityCameraResult(resultCode)
            UCrop.REQUEST_CROP -> if (resultCode == RESULT_OK) {
                if (data != null) handleCropResult(data)
            } else if (resultCode == UCrop.RESULT_ERROR) {
                if (data != null) handleCropError(data)
            }
            else -> {
            }
        }
    }

    /**
     * The picked image's content URI from the result intent goes straight into cropping. A missing
     * URI or non-OK result only shows a toast.
     */
    private fun onActivityGalleryResult(resultCode: Int, data: Intent?) {
        if (resultCode == RESULT_OK) {
            val selectedImage = data?.data
            if (selectedImage != null) {
                startCropActivity(selectedImage)
            } else {
                showToastMessage(getString(R.string.image_not_selected))
            }
        } else {
            showToastMessage(getString(R.string.failed_to_pick_image))
        }
    }

    /**
     * Uses the URI stored by openCamera. It is null only if openCamera never ran in this fragment
     * instance.
     */
    private fun onActivityCameraResult(resultCode: Int) {
        if (resultCode == RESULT_OK) {
            val selectedImage = imageUri
            if (selectedImage != null) {
                startCropActivity(selectedImage)
            } else {
                showToastMessage(getString(R.string.image_path_not_found))
            }
        } else {
            showToastMessage(getString(R.string.failed_to_capture_image))
        }
    }

    /**
     * The crop writes into the product cache directory under the same timestamp naming. If that
     * directory cannot be resolved (IOException), a toast is shown and cropping is skipped.
     */
    private fun startCropActivity(selectedImage: Uri) {
        val cropFileName = "IMG_" + DateTimeUtil.getInstance().getTodayDate("ddMMyyHHmmss") + ".jpg"
        val file: File
        try {
            file = File(FileUtil.getProductCacheDirectory(requireActivity()), cropFileName)
        } catch (e: IOException) {
            e.printStackTrace()
            showToastMessage(R.string.directory_not_found)
            return
        }
        val destinationUri = Uri.fromFile(file)
        val options = UCrop.Options()
        // The output is square, at most 400x400 and saved at quality 80. Bottom controls and
        // free-style cropping are off, so the user can only position and scale inside the fixed
        // 1:1 frame.
        options.setCompressionQuality(80)
        options.setToolbarColor(
            Color.WHITE
        )
        options.setToolbarWidgetColor(
            ContextCompat.getColor(
                requireContext(), R.color.md_grey_900
            )
        )
        options.setActiveControlsWidgetColor(mPrimaryColor)
        options.setToolbarTitle(getString(R.string.crop_photo))
        options.setStatusBarColor(Color.WHITE)
        options.setHideBottomControls(true)
        options.setFreeStyleCropEnabled(false)
        val crop = UCrop.of(selectedImage, destinationUri).withAspectRatio(1f, 1f)
            .withMaxResultSize(400, 400).withOptions(options)
        val intent = crop.getIntent(requireActivity())
        // Sends UCrop's configured intent to the app's CropActivity class. The extras are kept and
        // the result still returns under UCrop.REQUEST_CROP.
        intent.setClass(requireActivity(), CropActivity::class.java)
        startActivityForResult(intent, UCrop.REQUEST_CROP)
    }

    /**
     * The output URI is a file URI, because startCropActivity built the destination with
     * Uri.fromFile. Its string form is kept for prepareApiRequest, and Glide shows it as the
     * preview with a placeholder while loading.
     */
    private fun handleCropResult(result: Intent) {
        val resultUri = UCrop.getOutput(result)
        if (resultUri != null) {
            val name = resultUri.toString()
            println("####picturePath = $name")
            println("####picturePath = " + AddProductDetail.ImagePath(name).localFilePath)
            selectedImagePath = name
            // Clears the error that callApi sets on tilGender when no image has been chosen.
            ControlUtil.getInstance().setTilError(tilGender, null)
            val requestBuilder =
                Glide.with(requireContext()).asBitmap().load(name).apply(
                        RequestOptions().placeholder(R.drawable.product_place_holder)
                    )
            requestBuilder.into(imgProfilePicture)
        } else {
            showToastMessage(getString(R.string.cannot_crop_image))
        }
    }

    /**
     * Shows the crop library's error message, or a generic one when the result carries no
     * Throwable.
     */
    private fun handleCropError(result: Intent) {
        val cropError = UCrop.getError(result)
        if (cropError != null) {
            Log.e(TAG, "handleCropError: ", cropError)
            showToastMessage(cropError.message)
        } else {
            showToastMessage(getString(R.string.unexpected_error))
        }
    }

    /**
     * Hides the keyboard, then offers Gallery (index 0) or Camera (index 1). Each choice first
     * goes through its permission check.
     */
    private fun onCaptureClick(view: View) {
        KeyboardUtils.hideSoftInput(requireActivity(), view)
        val builder = AlertDialog.Builder(
            requireActivity()
        ).setTitle(R.string.select_an_image)
        val values = arrayOf<CharSequence>(getString(R.string.gallery), getString(R.string.camera))
        val alertDialog = builder.setItems(values) { dialogInterface, which ->
            if (which == 0) {
                validateGalleryPermission()
            } else if (which == 1) {
                validateCameraPermission()
            }
            dialogInterface.dismiss()
        }.create()
        alertDialog.show()
    }

    /**
     * Both message methods use showCustomMessage, with false for errors and true for success.
     */
    override fun showErrorMessage(message: String?) {
        showCustomMessage(message, false)
    }

    override fun showSuccessMessage(message: String) {
        showCustomMessage(message, true)
    }

    /**
     * Keeps parentData and the adapter's items in step, since submission reads parentData while
     * the list shows the adapter's copy.
     */
    override fun populateData(matchMakings: List<MatchMaking>) {
        parentData = matchMakings
        adapter?.addItems(matchMakings)
    }

    /**
     * Any dialog already open under the same tag is dismissed first so dialogs do not stack.
     * Multi-select answers come back through onMultiSelectResponse (target code 123).
     * Single-select answers come back through the four-argument onSpinnerDataSelected (target code
     * 111). Both carry parentPosition so the answer reaches the right question.
     */
    override fun showMatchMakingOptions(
        parentPosition: Int, isMultiSelect: Boolean,
        matchMakingOptions: MutableList<MatchMakingOptions>
    ) {
        if (isMultiSelect) {
            val ft = requireActivity().supportFragmentManager
            val previousDialog = ft.findFragmentByTag("select-dialog")
            if (previousDialog is DialogFragment) {
                previousDialog.dismiss()
            }
            val multiSelectDialogFragment: MultiSelectDialogWithOutSearchFragment<MatchMakingOptions> =
                MultiSelectDialogWithOutSearchFragment()
            val multiSelectCallBack = MatchMakingMultiSelectCallBack()
            multiSelectCallBack.setPrimaryColor(mPrimaryColor)
            multiSelectDialogFragment.setMultiSelectCallBack(multiSelectCallBack)
            multiSelectDialogFragment.setParentPosition(parentPosition)
            multiSelectDialogFragment.addItems(matchMakingOptions)
            multiSelectDialogFragment.show(ft, "select-dialog")
            multiSelectDialogFragment.setTargetFragment(this, 123)
        } else {
            val ft = requireActivity().supportFragmentManager
            val previousDialog =
                ft.findFragmentByTag("single-select-dialog")
            if (previousDialog is BaseDialogFragment) {
                previousDialog.dismiss()
            }
            val listDialogFragment = MasterDialogSingleSelectionWithOutSearchFragment.newInstance()
            listDialogFragment.addItems(matchMakingOptions)
            listDialogFragment.setParentPosition(parentPosition)
            listDialogFragment.show(ft, "single-select-dialog")
            listDialogFragment.setTargetFragment(this, 111)
        }
    }

    /**
     * The forward flag is ignored. A detached fragment returns early. Otherwise it stores
     * profile_complete_b2b = 1 and the chosen time zone, saving after each, and then replaces the
     * task stack with the home screen.
     */
    override fun proceedToNext(forward: Boolean) {
        if (!isAdded) return
        getEasyPreference().addInt("profile_complete_b2b", 1).save()
        getEasyPreference().addString("selected_time_zone", userSelectedTimeZone).save()
        HomePageActivity.navigateAndClearStack(requireContext())
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure, so only one error shows
     * at a time. For example, with both website and phone empty, only the website error appears. A
     * missing image is reported on tilGender, between the address and gender checks.
     */
    private fun callApi() {
        val entityType = getTrimedText(etCompanyType)
        if (entityType.isEmpty()) {
            ControlUtil.getInstance()
                .setTilError(tilCompanyType, getString(R.string.cannot_be_empty))
            return
        }
        val entityWebSite = getTrimedText(etCompanyWebSite)
        if (entityWebSite.isEmpty()) {
            ControlUtil.getInstance()
                .setTilError(tilCompanyWebSite, getString(R.string.cannot_be_empty))
            return
        }
        val entityPhoneNo = getTrimedText(etCompanyPhoneNumber)
        if (entityPhoneNo.isEmpty()) {
            ControlUtil.getInstance()
                .setTilError(tilCompanyPhoneNumber, getString(R.string.cannot_be_empty))
            return
        }
        val entityEmailAddress = getTrimedText(etCompanyEmailAddress)
        if (entityEmailAddress.isEmpty()) {
            ControlUtil.getInstance()
                .setTilError(tilCompanyEmailAddress, getString(R.string.cannot_be_empty))
            return
        } else if (!ValidationUtil.getInstance().validateEmail(entityEmailAddress)) {
            ControlUtil.getInstance().setTilError(
                tilCompanyEmailAddress,
                getStringRes(R.string.email_validation_msg)
            )
            return
        }
        val entityCountry = getTrimedText(etEntityCountry)
        if (entityCountry.isEmpty()) {
            ControlUtil.getInstance().setTilError(tilEntityCountry, getString(R.string.cannot_be_empty))
            return
        }
        val entityAddress = getTrimedText(etEntityAddress)
        if (entityAddress.isEmpty()) {
            ControlUtil.getInstance()
                .setTilError(tilEntityAddress, getString(R.string.cannot_be_empty))
            return
        }
        if (TextUtils.isEmpty(selectedImagePath)) {
            ControlUtil.getInstance().setTilError(tilGender, "Please select image")
            return
        }
        val gender = getTrimedText(etGender)
        if (gender.isEmpty()) {
            ControlUtil.getInstance().setTilError(tilGender, getString(R.string.cannot_be_empty))
            return
        }
        val shortBio = getTrimedText(etShortBio)
        if (shortBio.isEmpty()) {
            ControlUtil.getInstance().setTilError(tilShortBio, getString(R.string.cannot_be_empty))
            return
        }
        // Runs last, so question answers are only checked once every form field passes.
        if (hasEmptySelection()) {
            showErrorMessage(getStringRes(R.string.please_answer_all_questions))
            return
        }

        prepareApiRequest()
    }

    /**
     * Builds one Dynamic per question, in parentData order, and then the request. Any step that
     * fails to decode the image stops before the presenter is called.
     */
    private fun prepareApiRequest() {
        val dynamicList = ArrayList<Dynamic>()
        for (matchMaking in parentData) {
            val answers = ArrayList<Any?>()
            for (option in matchMaking.profileCheckedOptions) {
                // "drop_down", "check_box" and "radio_btn" questions contribute answers. For any
                // other cmmcType the answer list stays empty but the question is still sent.
                if (matchMaking.cmmcType == "drop_down" || matchMaking.cmmcType == "check_box") {
                    // Custom questions send each option's value, while others send its id as a
                    // string. For example, a custom check_box with values "X" and "Y" yields
                    // ["X","Y"], and a non-custom one with ids 4 and 9 yields ["4","9"].
                    if (matchMaking.type == "custom") answers.add(option.value) else answers.add(
                        option.id.toString()
                    )
                } else if (matchMaking.cmmcType == "radio_btn") {
                    if (matchMaking.type == "custom") answers.add(option.value) else answers.add(
                        option.id.toString()
                    )
                }
            }
            val dynamic = Dynamic()
            dynamic.cmmc = matchMaking.cmmcType
            dynamic.type = matchMaking.type
            val listType = object : TypeToken<JsonElement>() {}.type
            // The answer list is turned into text by the getString extension and parsed by Gson
            // into a JsonElement, so answer holds a JSON tree rather than a Kotlin list.
            dynamic.answer = Gson().fromJson<JsonElement>(answers.getString(), listType)
            dynamic.id = matchMaking.matchMakingQuestionId
            dynamic.title = matchMaking.userProfileTitle
            dynamicList.add(dynamic)
        }

        // Re-reads the same trimmed field values that callApi just validated.
        val request = UserInterestAndProfile()
        request.entityType = getTrimedText(etCompanyType)
        request.entityWebsite = getTrimedText(etCompanyWebSite)
        request.entityMobile = getTrimedText(etCompanyPhoneNumber)
        request.entityEmail = getTrimedText(etCompanyEmailAddress)
        request.entityCountry = getTrimedText(etEntityCountry)
        request.entityAddress = getTrimedText(etEntityAddress)
        request.gender = getTrimedText(etGender)
        request.bio = getTrimedText(etShortBio)
        // The edition id and app token come from the base fragment.
        request.editionId = getEditionID()
        request.token = getAppToken()
        request.dynamic = dynamicList
        // The path is the file URI string saved by handleCropResult, so Uri.parse(...).path gives
        // a filesystem path BitmapFactory can read. The bitmap (at most 400x400 from the crop) is
        // re-encoded as JPEG at quality 100. Base64.DEFAULT wraps the output with line breaks. If
        // decoding yields null, an error is shown and no request is sent.
        if (selectedImagePath != null) {
            val imageUri = Uri.parse(selectedImagePath)
            val bitmap = BitmapFactory.decodeFile(imageUri.path)
            if (bitmap != null) {
                val stream = ByteArrayOutputStream()
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
                val base64 = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT)
                request.imagePaths = base64
            } else {
                showErrorMessage(getString(R.string.image_path_not_found))
                return
            }
        }

        // The presenter gets both the image path and the request that already carries the Base64
        // image.
        presenter?.callUserInterestAndProfile(selectedImagePath, request)
    }

    /**
     * Returns true when at least one question has no profile answers. For example, answer counts
     * [2, 0, 1] give [true, false, true] and the result is true. An empty parentData gives false.
     */
    private fun hasEmptySelection(): Boolean {
        val haveFoundEmpty = ArrayList<Boolean>()
        for (matchMaking in parentData) haveFoundEmpty.add(matchMaking.profileCheckedOptions.isNotEmpty())
        return haveFoundEmpty.contains(false)
    }

    /**
     * Multi-select is used only for "maestro" questions of type drop_down or check_box. Every
     * other combination, including a custom check_box, opens the single-select dialog. A question
     * with no options only shows a message.
     */
    override fun onParentItemClick(
        view: View, parentPosition: Int, data: MatchMaking
    ) {
        if (data.options.isEmpty()) {
            showCustomMessage(getString(R.string.options_not_available), false)
        } else {
            val isMultiSelect = data.type == "maestro" && (data.cmmcType == "drop_down"
                    || data.cmmcType == "check_box")
            showMatchMakingOptions(parentPosition, isMultiSelect, data.options)
        }
    }

    override fun onChildItemClick(
        view: View, parentPosition: Int, childPosition: Int, data: MatchMakingOptions
    ) {
        // do nothing
    }

    /**
     * Only parentPosition and the selected list are used. The dialog, viewId and childPositions
     * are ignored.
     */
    override fun onMultiSelectResponse(
        dialog: Dialog?, parentPosition: Int, viewId: Int,
        tList: MutableList<MatchMakingOptions>?, childPositions: HashSet<Int>?
    ) {
        adapter?.updateChildItemsForProfile(parentPosition, tList)
    }

    /**
     * Ignores masterData and reads the selection back from the isChecked flags of that question's
     * options, then hands the checked ones to the adapter. A parentPosition outside parentData
     * throws IndexOutOfBoundsException.
     */
    override fun onSpinnerDataSelected(
        parentPosition: Int, childPosition: Int, viewId: Int,
        masterData: MatchMakingOptions?
    ) {
        val list = parentData[parentPosition].options.filter { it.isChecked }
        adapter?.updateChildItemsForProfile(parentPosition, list)
    }

    private fun selectGender() {
        tilGender.setOnClickListener { onGenderClick() }
        etGender.setOnClickListener { onGenderClick() }
    }

    /**
     * Choices come from the gender string array. Picking one fills etGender and clears any error
     * on tilGender.
     */
    private fun onGenderClick() {
        val genderList = resources
            .getStringArray(R.array.gender)
        val alertDialog = AlertDialog.Builder(requireContext())
            .setTitle(requireContext().getString(R.string.select_a_gender))
            .setItems(genderList) { _, which ->
                etGender.setText(genderList[which])
                ControlUtil.getInstance().setTilError(tilGender, null)
            }.create()
        alertDialog.show()
    }

    private fun selectCompanyEntity() {
        tilCompanyType.setOnClickListener { onEntityTypeClick() }
        etCompanyType.setOnClickListener { onEntityTypeClick() }
    }

    /**
     * The progress dialog is hidden on any reply. The list dialog opens only when the reply has a
     * payload and the fragment is still added, so a reply after detaching is dropped. msg.obj is
     * cast to List<MasterData> without a check.
     */
    private fun onEntityTypeClick() {
        showProgressDialog(getString(R.string.please_wait))
        masterDataManager?.getEntityTypes(Handler(Looper.getMainLooper(), object : MyHandlerImpl(this) {
            override fun receiveMessage(msg: Message) {
                super.receiveMessage(msg)
                hideProgressDialog()
                if (msg.obj != null && isAdded) {
                    showListDialog(
                        R.id.etCompanyType, getString(R.string.select_company_type),
                        msg.obj as List<MasterData>
                    )
                }
            }
        }))
    }

    private fun selectCountries() {
        tilEntityCountry.setOnClickListener { onEntityCountryClick() }
        etEntityCountry.setOnClickListener { onEntityCountryClick() }
    }

    /**
     * Same flow as onEntityTypeClick, fetching the country list. The picked value lands in
     * etEntityCountry through onSpinnerDataSelected.
     */
    private fun onEntityCountryClick() {
        showProgressDialog(getString(R.string.please_wait))
        masterDataManager?.getCountryList(Handler(Looper.getMainLooper(), object : MyHandlerImpl(this) {
            override fun receiveMessage(msg: Message) {
                super.receiveMessage(msg)
                hideProgressDialog()
                if (msg.obj != null && isAdded) {
                    showListDialog(
                        R.id.etEntityCountry, getString(R.string.select_country),
                        msg.obj as List<MasterData>
                    )
                }
            }
        }))
    }

    // Hides the soft keyboard while the user drags over one of the form fields.
    private fun onViewTouch(view: View, event: MotionEvent): Boolean {
        // Returns true, consuming the event, only for ACTION_MOVE on the listed fields. Every
        // other view or action returns false so normal handling goes on.
        when (view.id) {
            R.id.etCompanyEmailAddress, R.id.etCompanyPhoneNumber, R.id.etCompanyType,
            R.id.etCompanyWebSite, R.id.etEntityAddress, R.id.etEntityCountry, R.id.etGender,
            R.id.etShortBio -> if (event.action == MotionEvent.ACTION_MOVE) {
                KeyboardUtils.hideSoftInput(requireActivity(), view)
                return true
            }
        }
        return false
    }

    /**
     * The dialog title doubles as its fragment tag, so company-type and country dialogs replace
     * only their own earlier instance. viewId travels with the dialog and comes back in
     * onSpinnerDataSelected to pick the field. show is skipped while the activity is finishing or
     * destroyed.
     */
    fun showListDialog(
        viewId: Int, title: String,
        masterDataList: List<MasterData>
    ) {
        if (!isAdded) return
        val ft = requireActivity().supportFragmentManager
        val previousDialog = ft.findFragmentByTag(title)
        if (previousDialog is BaseDialogFragment) {
            previousDialog.dismiss()
        }
        val listDialogFragment = MasterDialogFragment.newInstance()
        listDialogFragment.title = title
        listDialogFragment.showSearch = false
        listDialogFragment.viewId = viewId
        listDialogFragment.addItems(masterDataList)
        if (!baseActivity.isFinishing && !baseActivity.isDestroyed) listDialogFragment.show(ft, title)
        listDialogFragment.setTargetFragment(this, 141)
    }

    /**
     * Fills the field matching viewId and ignores other ids. A null masterData leaves the field
     * empty, since TextView treats null text as empty.
     */
    override fun onSpinnerDataSelected(
        viewId: Int,
        masterData: MasterData?
    ) {
        if (viewId == R.id.etCompanyType) {
            etCompanyType.setText(masterData?.value)
        } else if (viewId == R.id.etEntityCountry) {
            etEntityCountry.setText(masterData?.value)
        }
    }

    /**
     * Hides the proceed button while the soft keyboard is open and shows it again 100 ms after the
     * keyboard closes. Each call stores a new Unregistrar, which onPause uses to remove the
     * listener.
     */
    private fun registerKeyBoardListener() {
        keyboardListener = KeyboardVisibilityEvent.registerEventListener(
            requireActivity(),
            object : KeyboardVisibilityEventListener {
                override fun onVisibilityChanged(isOpen: Boolean) {
                    if (isOpen) {
                        btnProceed.gone()
                    } else {
                        val handler = Handler(Looper.getMainLooper())
                        handler.postDelayed({ btnProceed.show() }, 100)
                    }
                }
            })
    }

    /**
     * Removes only the listener from the latest registration, which is enough because onResume and
     * onPause pair each registration with one removal.
     */
    private fun unregisterKeyBoardListener() {
        if (keyboardListener != null) keyboardListener!!.unregister()
    }

    override fun onPause() {
        super.onPause()
        unregisterKeyBoardListener()
    }

    /**
     * Detaches the view from the presenter and asks it to cancel outstanding calls. The presenter
     * object itself is kept, because onViewCreated only creates one when the field is null.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        presenter?.onViewDestroy()
        presenter?.cancelApiCalls()
    }
}
