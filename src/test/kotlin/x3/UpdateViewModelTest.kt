/*
 * Tests UpdateViewModel's limit on repeated checks and its handling of mandatory updates, with
 * versions published through StandInGraph.control. The published helper builds a new view model,
 * which checks on its own, and waits with idleUntil until it reports the given versionCode.
 */
package x3

import androidx.test.core.app.ApplicationProvider
import app.tenant.data.StandInGraph
import login.idleUntil
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import providers.JsonProvider
import update.AppUpdater
import update.UpdateChecker

/** The update check's interval and a mandatory update, against the stand-in's update server. */
@RunWith(RobolectricTestRunner::class)
class UpdateViewModelTest {
    @Before
    fun setUp() = StandInGraph.reset()

    private fun published(versionCode: Int, mandatory: Boolean = false): UpdateViewModel {
        StandInGraph.control("update?versionCode=$versionCode&mandatory=$mandatory")
        val vm = UpdateViewModel(UpdateChecker(JsonProvider.provide()), AppUpdater(ApplicationProvider.getApplicationContext(), OkHttpClient()))
        idleUntil { vm.updateInfo.value?.versionCode == versionCode }
        return vm
    }

    @Test
    fun aSecondCheckWithinTheHourAsksNothing() {
        val first = published(2)
        // Version 3 is published before the first view model is asked to check again. The new view
        // model from published(3) confirms that 3 is on offer, while the first still shows 2, so
        // its second check fetched nothing.
        StandInGraph.control("update?versionCode=3")
        first.checkForUpdate()
        published(3)
        assertEquals(2, first.updateInfo.value?.versionCode)
    }

    @Test
    fun aMandatoryUpdateCannotBeDismissed() {
        val vm = published(2, mandatory = true)
        // clearUpdateInfo leaves a mandatory update's info in place.
        vm.clearUpdateInfo()
        assertTrue(vm.updateInfo.value!!.mandatory)
    }
}
