/*
 * Holds the state behind the update dialog as three read-only StateFlows: the update info found by
 * UpdateChecker, the download and install state from AppUpdater, and whether the permission prompt
 * is visible. Creating the view model runs a check at once. startUpdate reads the stored info and
 * opens the permission prompt when the app cannot install yet. Otherwise it runs
 * downloadAndInstall in viewModelScope and passes every state it reports into downloadState.
 */
package x3

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import update.AppUpdater
import update.UpdateChecker
import update.UpdateInfo
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class UpdateViewModel @Inject constructor(
    private val updateChecker: UpdateChecker,
    private val appUpdater: AppUpdater
) : ViewModel() {

    private val _updateInfo = MutableStateFlow<UpdateInfo?>(null)
    val updateInfo: StateFlow<UpdateInfo?> = _updateInfo.asStateFlow()

    private val _downloadState = MutableStateFlow<AppUpdater.UpdateState>(
        AppUpdater.UpdateState.Idle
    )
    val downloadState: StateFlow<AppUpdater.UpdateState> = _downloadState.asStateFlow()

    private val _permissionDialogVisible = MutableStateFlow(false)
    val permissionDialogVisible: StateFlow<Boolean> = _permissionDialogVisible.asStateFlow()

    /**
     * Starting at 0 lets the first call through, since the current time is far more than an hour
     * past zero.
     */
    private var lastCheckTime = 0L

    init {
        checkForUpdate()
    }

    fun checkForUpdate() {
        val now = System.currentTimeMillis()
        // Check at most once per interval
        if (now - lastCheckTime < CHECK_INTERVAL_MS) return

        // Set before the check runs, so a check that returns null still blocks another one for the
        // full hour.
        lastCheckTime = now

        viewModelScope.launch {
            val result = updateChecker.check()
            // A null result keeps any update found earlier instead of clearing it.
            if (result != null) {
                _updateInfo.value = result
            }
        }
    }

    fun clearUpdateInfo() {
        // Only an optional update is cleared; a mandatory one stays set, and a null value stays
        // null.
        if (_updateInfo.value?.mandatory == false) {
            _updateInfo.value = null
        }
    }

    fun onPermissionsGranted() {
        _permissionDialogVisible.value = false
        // Checked again because the user may come back from settings without granting the
        // permission.
        if (appUpdater.canInstall()) {
            startUpdate()
        }
    }

    fun openPermissionSettings() {
        appUpdater.openPermissionSettings()
    }

    fun startUpdate() {
        val info = _updateInfo.value ?: return

        if (!appUpdater.canInstall()) {
            _permissionDialogVisible.value = true
            return
        }

        viewModelScope.launch {
            appUpdater.downloadAndInstall(info.apkUrl) { state ->
                _downloadState.value = state
            }
        }
    }

    companion object {
        private const val CHECK_INTERVAL_MS = 3_600_000L
    }
}
