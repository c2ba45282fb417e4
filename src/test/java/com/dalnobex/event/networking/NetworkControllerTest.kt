package com.dalnobex.event.networking

import com.dalnobex.event.BackendTestBase
import com.dalnobex.event.dao.model.auth.GuestRequest
import com.dalnobex.event.dao.model.auth.LoginData
import org.junit.Assert.assertEquals
import org.junit.Test

class NetworkControllerTest : BackendTestBase() {

    @Test
    fun refusedLoginReachesOnErrorWithTheBackendsMessage() {
        var failure: Throwable? = null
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
}
