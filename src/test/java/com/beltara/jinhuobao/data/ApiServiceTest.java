/*
 * Calls the Retrofit ApiService directly against a fresh BackendServer per test: a password
 * sign-in whose token opens the account, a forged token that is refused, and an SMS login with a
 * wrong code. setUp points AppConfig.baseUrl at the server before building the client, and
 * tearDown stops the server after every test.
 */
package com.beltara.jinhuobao.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import backend.BackendServer;
import com.beltara.jinhuobao.base.AppConfig;
import com.beltara.jinhuobao.model.LoginParams;
import com.beltara.jinhuobao.model.LoginResult;
import com.beltara.jinhuobao.model.MineResult;
import com.beltara.jinhuobao.model.PwdLoginParams;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiServiceTest {
    private BackendServer server;
    private ApiService api;

    @Before
    public void setUp() {
        server = BackendServer.start(0);
        // Set globally before the client is built, so app code reading AppConfig talks to the same
        // server.
        AppConfig.baseUrl = server.baseUrl();
        api = new Retrofit.Builder().baseUrl(AppConfig.baseUrl)
                .addConverterFactory(GsonConverterFactory.create()).build().create(ApiService.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void passwordSignInGivesATokenThatLaterCallsAccept() throws Exception {
        PwdLoginParams params = new PwdLoginParams();
        params.session.tel = "13800000000";
        params.session.password = "123456";
        LoginResult login = api.signIn(params).execute().body();
        assertEquals("ok", login.status);

        MineResult mine = api.getMine("3301", "11", "330101", login.data.auth_token).execute().body();
        assertEquals("ok", mine.status);
        assertEquals("13800000000", mine.data.phone);

        assertNotEquals("ok", api.getMine("3301", "11", "330101", "forged").execute().body().status);
    }

    @Test
    public void smsLoginWithAWrongCodeIsRefused() throws Exception {
        LoginParams params = new LoginParams();
        params.tel = "13900000001";
        params.isVoice = "false";
        assertEquals("ok", api.sendCheckCode("", "", "", "", params).execute().body().status);

        // Picks whichever of the two codes differs from the one the server recorded, so the code
        // sent is wrong whatever the server generated.
        params.check_code = "000000".equals(server.store.smsCodes.get(params.tel)) ? "111111" : "000000";
        LoginResult login = api.telLogin(params).execute().body();
        assertEquals("error", login.status);
        assertFalse(login.message.isEmpty());
    }
}
