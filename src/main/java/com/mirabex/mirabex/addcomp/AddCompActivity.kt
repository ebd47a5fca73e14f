/*
 * Hosts the two-tab screen for adding a comp and gathers a device location for it while the user
 * fills in the tabs. On first creation, with no location yet in AddCompViewModel, it checks the
 * fine-location permission, then the system location settings, then starts updates through the
 * LocationHelper, which calls back into this activity as its LocationCallbacks. Each fix from the
 * third onward is offered to the view model until it accepts one, and a three-minute timeout falls
 * back to the view model's best location. Saving validates and submits through the view model,
 * either from the button or from the exit dialog shown on back or up.
 */
package com.mirabex.mirabex.addcomp

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import app.addcomp.AddCompInfoFragment
import app.addcomp.AddCompViewModel
import app.addcomp.LocationState
import app.common.AppLogger
import app.photos.CompPhotoFragment
import com.mirabex.mirabex.FirebaseHelper
import com.mirabex.mirabex.LocationCallbacks
import com.mirabex.mirabex.LocationHelper
import com.mirabex.mirabex.R
import com.mirabex.mirabex.baseActivity.BaseActivity
import com.mirabex.mirabex.utils.MoskLocationException
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import org.apache.log4j.Level

class AddCompActivity : BaseActivity(), LocationCallbacks {

   private val TAG = "AddCompActivity"
   /**
    * Only results with this code are handled in onActivityResult.
    */
   private val requestCode = 100

   private lateinit var viewPager: ViewPager
   private lateinit var fab: FloatingActionButton
   private lateinit var toolbar: Toolbar

   private val viewModel by viewModels<AddCompViewModel>()

   private val locationHelper: LocationHelper = FirebaseHelper.getLocationHelper()

   /**
    * Registered during construction, since registerForActivityResult must be called before the
    * activity reaches STARTED; the result goes to onPermissionResult.
    */
   private val permissionLauncher: ActivityResultLauncher<String> = registerForActivityResult(
      ActivityResultContracts.RequestPermission()
   ) { isGranted: Boolean ->
      onPermissionResult(isGranted)
   }

   override fun onCreate(savedInstanceState: Bundle?) {
      super.onCreate(savedInstanceState)

      setContentView(R.layout.activity_add_comp_tab)

      initToolbar()
      setupViewPager()
      setupFab()

      // Has to come before checkLocationPermission, because the helper needs this activity as its
      // listener before any settings check or request.
      locationHelper.init(this)

      // The view model outlives recreation, so after a configuration change with a location
      // already stored, no new request is made.
      if (viewModel.location.value == null) {
         checkLocationPermission()
      }
   }

   private fun initToolbar() {
      toolbar = findViewById(R.id.toolbar)
      toolbar.setTitle(R.string.action_map_add_comp)
      setSupportActionBar(toolbar)
      supportActionBar!!.setDisplayHomeAsUpEnabled(true)
      val homeAsUpIndicator = resources.getDrawable(R.drawable.ic_arrow_home, null)
      supportActionBar!!.setHomeAsUpIndicator(homeAsUpIndicator)
   }

   private fun setupFab() {
      fab = findViewById(R.id.fab_apply)
      fab.setOnClickListener { view -> onFabClick(view) }
   }

   private fun setupViewPager() {
      viewPager = findViewById(R.id.viewPager)
      viewPager.adapter = AddCompPagerAdapter(supportFragmentManager)
      val tabLayout = findViewById<TabLayout>(R.id.tabLayout)
      tabLayout.setupWithViewPager(viewPager)
   }

   /******************* Обработка местоположения ************************/

   private var updateCount = 0

   /**
    * 3 × 60 × 1000 = 180,000 ms, the three-minute limit on tracking.
    */
   private val locationTimeoutMillis = 3 * 60 * 1_000L
   private val timeoutHandler = Handler(Looper.getMainLooper())
   private val timeoutRunnable = Runnable { onLocationTimeout() }
   @SuppressLint("MissingPermission")
   private fun startLocationRequest() {
      // Resetting the counter means the first two fixes of each new request are skipped again in
      // onLocationChanged.
      updateCount = 0
      locationHelper.requestLocationUpdates()
      viewModel.locationAccurate.value = true
      viewModel.locationState.value = LocationState.IN_PROGRESS
      // Any pending timeout is replaced on every start. After three minutes, tracking stops and the
      // view model falls back to its best location, with accuracy flagged false.
      timeoutHandler.removeCallbacks(timeoutRunnable)
      timeoutHandler.postDelayed(
         timeoutRunnable,
         locationTimeoutMillis
      )
   }

   private fun onLocationTimeout() {
      stopLocationTracking()
      viewModel.locationAccurate.value = false
      viewModel.fallbackToBestLocation()
   }

   @SuppressLint("MissingPermission")
   override fun onLocationChanged(location: Location?) {
      if (location == null) {
         return
      }
      // Mock locations are only logged; they still count and can be accepted below.
      if (location.isFromMockProvider) {
         AppLogger.logError(TAG, MoskLocationException(location))
      }

      updateCount++
      AppLogger.log(TAG, Level.DEBUG, "Updates: $updateCount")
      // The && short-circuits, so the first two fixes never reach considerLocation; from the third
      // on, tracking stops as soon as the view model accepts a fix.
      if (updateCount >= 3 && viewModel.considerLocation(location)) {
         stopLocationTracking()
      }
   }

   private fun onPermissionResult(isGranted: Boolean) {
      if (isGranted) {
         checkLocationSettingAndStart()
      } else {
         // A denial leaves the location flagged inaccurate and the state at NO_PERMISSION; no
         // request is started.
         viewModel.locationAccurate.value = false
         viewModel.locationState.value = LocationState.NO_PERMISSION
      }
   }

   fun checkLocationPermission() {
      if (ContextCompat.checkSelfPermission(this,
            Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
         // Permission already granted
         // Check location setting and start location request
         checkLocationSettingAndStart()
      } else {
         // Request permission
         permissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION)
      }
   }

   override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
      super.onActivityResult(requestCode, resultCode, data)
      // Settings dialog result: lastPosition is set to 2 in both cases, then OK starts tracking
      // with a fresh timeout and anything else records SETTINGS_OFF.
      if (requestCode == this@AddCompActivity.requestCode) {
         viewModel.lastPosition = 2
         if (resultCode == Activity.RESULT_OK) {
            startLocationRequest()
         } else {
            viewModel.locationAccurate.value = false
            viewModel.locationState.value = LocationState.SETTINGS_OFF
         }
      }
   }

   /**
    * Отправка запроса на включение местоположения
    */
   fun checkLocationSettingAndStart() {
      // Tracking starts here only if checkLocationSetting answers true at once; otherwise starting
      // is left to the helper after its asynchronous check.
      if (locationHelper.checkLocationSetting()) {
         startLocationRequest()
      }
   }

   private fun onFabClick(view: View) {
      trySave()
   }

   private fun trySave() {
      // On failed validation, nothing is submitted and the pager returns to the info tab at index
      // 0 so the user can correct the fields.
      if (viewModel.validate()) {
         viewModel.submit()
         Toast.makeText(this@AddCompActivity, getString(R.string.new_comp_success_add_msg), Toast.LENGTH_LONG).show()
         finish()
      } else {
         viewPager.currentItem = 0
      }
   }

   /**
    * The base implementation is not called, so back never closes the screen directly; leaving goes
    * through the save or exit choice.
    */
   override fun onBackPressed() {
      showExitDialog()
   }

   override fun onOptionsItemSelected(item: MenuItem): Boolean {
      return if (item.itemId == android.R.id.home) {
         showExitDialog()
         true
      } else {
         super.onOptionsItemSelected(item)
      }
   }

   private fun showExitDialog() {
      MaterialAlertDialogBuilder(this)
         .setTitle(R.string.title_confirmation)
         .setMessage(R.string.question_save_new_comp)
         .setPositiveButton(R.string.save) { dlg, i -> this@AddCompActivity.onSaveConfirmed(dlg, i) }
         .setNegativeButton(R.string.dlg_exit_without_save) { dlg, i -> this@AddCompActivity.onExitConfirmed(dlg, i) }
         .show()
   }

   private fun onSaveConfirmed(dlg: DialogInterface, i: Int) {
      dlg.dismiss()
      trySave()
   }

   private fun onExitConfirmed(dlg: DialogInterface, i: Int) {
      dlg.dismiss()
      finish()
   }

   override fun onStop() {
      super.onStop()
      // Updates stop whenever the screen leaves view; the pending timeout is cancelled only in
      // onDestroy.
      stopLocationTracking()
   }

   override fun onDestroy() {
      timeoutHandler.removeCallbacks(timeoutRunnable)
      super.onDestroy()
   }

   /**
    * Gives the helper the context for its settings client and the resolution dialog.
    */
   override val activity: Activity
      get() = this
   override fun onSettingsChangeUnavailable() {
   }

   override fun resolveSettings() {
   }

   /**
    * Returning true lets the helper show the system dialog whenever settings need resolving.
    */
   override fun onResolutionRequired(): Boolean {
      return true
   }

   override fun onLocationRequested(state: LocationState?) {

   }

   private fun stopLocationTracking() {
      locationHelper.stopLocationUpdates()
   }

   /**
    * Only the visible page is moved to RESUMED; the others stay STARTED.
    */
   inner class AddCompPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
      override fun getItem(position: Int): Fragment {
           return when (position) {
            0 -> AddCompInfoFragment.newInstance()
            1 -> CompPhotoFragment.newInstance("", "")
            else -> throw Exception("Invalid index")
         }
      }

      /**
       * Must stay in step with getItem, which throws for any index other than 0 or 1.
       */
      override fun getCount(): Int {
         return 2
      }

      override fun getPageTitle(position: Int): CharSequence? {
         return when (position) {
            0 -> getString(R.string.tab_info)
            1 -> getString(R.string.tab_photos)
            else -> super.getPageTitle(position)
         }
      }
   }
}
