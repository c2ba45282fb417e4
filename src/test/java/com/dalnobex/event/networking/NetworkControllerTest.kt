/*
 * Sends real requests through NetworkController and SaveDataService to the test backend. A refused
 * login must reach IApiResponse.onError as a FailureException carrying the backend's code and
 * message. An inactive app must make MyHandlerImpl call forceLogOut on its ICredentialCallback.
 */
package com.dalnobex.event.networking

import android.os.Handler
import android.os.Looper
import com.dalnobex.event.BackendTestBase
import com.dalnobex.event.dao.model.auth.GuestRequest
import com.dalnobex.event.dao.model.auth.LoginData
import com.dalnobex.event.helper.MyHandlerImpl
import com.dalnobex.event.helper.mvp.ICredentialCallback
import com.dalnobex.event.service.SaveDataService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment

class NetworkControllerTest : BackendTestBase() {

    @Test
    fun refusedLoginReachesOnErrorWithTheBackendsMessage() {
        var failure: Throwable? = null
        // This email and registration number match no registration, so the backend refuses with
        // 401.
        val request = GuestRequest().apply { appEditionId = 2; email = "lina.haddad@example.com"; registrationID = 5002 }
        NetworkController.getInstance().NetworkCall(NetworkController.getInstance().apiMethods.login(request),
            object : IApiResponse<BaseResponse<LoginData>> {
                override fun onSuccess(response: BaseResponse<LoginData>) = Unit
                override fun onError(throwable: Throwable) {
                    failure = throwable
                }
            })
        await { failure != null }
        val error = (failure as FailureException).error
        assertEquals(401, error.code)
        assertEquals("The email and registration number do not match any registration", error.message)
    }

    @Test
    fun inactiveAppLogsOutThroughMyHandlerImpl() {
        // Status 0 on the first app row makes the app inactive for the sync.
        backend.table("apps")[0].asJsonObject.addProperty("status", 0)
        var logout: String? = null
        val callback = object : ICredentialCallback {
            override fun forceLogOut(message: String) {
                logout = message
            }

            override fun navigateToExSelectionAffinity() = Unit
        }
        // The handler wraps a MyHandlerImpl with no overrides, so only its own response gate acts.
        SaveDataService.sync(RuntimeEnvironment.getApplication(), "token", 102, -1, false, null, false,
            Handler(Looper.getMainLooper(), object : MyHandlerImpl(callback) {}))
        await { logout != null }
        assertTrue(logout!!.contains("inactive"))
    }
}
