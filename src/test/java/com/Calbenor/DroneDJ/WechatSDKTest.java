/*
 * Robolectric tests that drive the WeChat plug-in singleton the way Unity's scripts do and check
 * what reaches Unity, which the UnityPlayer class logs under the tag "Unity". Before each test,
 * the static instance is cleared by reflection and a new player activity is built. When a test
 * needs WeChat, WeChatApp.install adds its package. Each plug-in request starts an activity.
 * WeChatApp.answer takes the next started intent, parses it with the SDK's classes and replies
 * into the app's wxapi activity, so a request must come before its answer. unityGot then reads the
 * newest Unity message.
 */
package com.Calbenor.DroneDJ;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.Calbenor.DroneDJ.wxapi.WXEntryActivity;
import com.Calbenor.DroneDJ.wxapi.WXPayEntryActivity;
import com.tencent.mm.WeChatApp;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.GetMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WechatSDKTest {
    private static final String APP_ID = "wx1234567890abcdef";
    private Activity player;

    /**
     * Robolectric keeps WechatSDK's static instance, and its api bound to an earlier test's
     * activity, from test to test: each test starts from a fresh process state instead.
     */
    @Before
    public void startUnity() throws Exception {
        // The name must match the declared field exactly, or every test fails here with
        // NoSuchFieldException.
        Field instance = WechatSDK.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        player = Robolectric.buildActivity(Activity.class).setup().get();
        // Set before any plug-in call, so that the plug-in and WeChatApp both work against this
        // activity.
        UnityPlayer.currentActivity = player;
    }

    /**
     * Installs WeChat before init and returns the same singleton that init configured.
     */
    private WechatSDK initWithWeChat() {
        WeChatApp.install(player);
        WechatSDK.GetInstance().init(player, APP_ID, "WechatManager");
        return WechatSDK.GetInstance();
    }

    /**
     * ShadowLog keeps every message of the test, so only the last one counts. After a failed login
     * and then a failed pay, this returns the pay message. It returns null when nothing was sent.
     */
    private String unityGot() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
        return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
    }

    @Test
    public void initRegistersTheAppWithWeChat() {
        WechatSDK sdk = initWithWeChat();
        assertNotNull(sdk.getiIWXAPI());
        // Takes the first broadcast of the application, which this test expects to be the
        // registration that init sent.
        Intent register = shadowOf(player.getApplication()).getBroadcastIntents().get(0);
        assertEquals("com.tencent.mm.plugin.openapi.Intent.ACTION_HANDLE_APP_REGISTER", register.getAction());
        assertEquals("weixin://registerapp?appid=" + APP_ID, register.getStringExtra("_mmessage_content"));
    }

    /** WeChat answers a process that was started again, so init has not run in it. */
    @Test
    public void entriesOpenedBeforeInitCloseWithoutCrashing() {
        // Built with no intent from WeChat and no init, each entry activity must finish instead of
        // throwing.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class).setup().get().isFinishing());
    }

    @Test
    public void showToastShowsTheText() {
        initWithWeChat().showToast("Connected");
        assertEquals("Connected", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void showAlertDialogShowsTitleAndContent() {
        initWithWeChat().showAlertDialog("Payment", "Thank you");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Payment", shadowOf(dialog).getTitle());
        assertEquals("Thank you", shadowOf(dialog).getMessage());
    }

    @Test
    public void withoutWeChatEveryRequestFailsAtOnce() {
        // WeChat is not installed, so every request must report failure at once instead of waiting
        // for an answer.
        WechatSDK sdk = WechatSDK.GetInstance();
        sdk.init(player, APP_ID, "WechatManager");
        sdk.LoginWechatAndAccessCode("snsapi_userinfo", "s");
        assertEquals("WechatManager.AccessCodeFail(IAP_WeChatNotInstall)", unityGot());
        sdk.SendPay(APP_ID, "p", "pp", "n", "1", "Sign=WXPay", "sig");
        // Pay reports a number, 99999, while login and share report the text IAP_WeChatNotInstall.
        assertEquals("WechatManager.WechatPayCallback(99999)", unityGot());
        sdk.ShareText(SendMessageToWX.Req.WXSceneSession, "hi");
        assertEquals("WechatManager.ShareCallBack(IAP_WeChatNotInstall)", unityGot());
        sdk.ShareWebPage(SendMessageToWX.Req.WXSceneTimeline, "https://a.b", "t", "d", new byte[] {1});
        assertEquals("WechatManager.ShareCallBack(IAP_WeChatNotInstall)", unityGot());
        // No request intent was started at all.
        assertNull(shadowOf(player).getNextStartedActivity());
    }

    @Test
    public void loginPassesWeChatsAnswerToUnity() {
        WechatSDK sdk = initWithWeChat();
        sdk.LoginWechatAndAccessCode("snsapi_userinfo", "state-1");
        // answer returns the request as parsed from the intent. The success code is the hex of a
        // hashCode, for example 8 hex digits when the hash is negative, so it always matches \w+.
        SendAuth.Req req = (SendAuth.Req) WeChatApp.answer(player, BaseResp.ErrCode.ERR_OK);
        assertEquals("snsapi_userinfo", req.scope);
        assertEquals("state-1", req.state);
        assertTrue(unityGot(), unityGot().matches("WechatManager\\.AccessCodeSuccess\\(\\w+\\)"));

        // Each login starts its own intent, and each answer consumes exactly one.
        sdk.LoginWechatAndAccessCode("snsapi_userinfo", "state-3");
        WeChatApp.answer(player, BaseResp.ErrCode.ERR_USER_CANCEL);
        // Login failures carry the error constant's name, while pay passes the raw number.
        assertEquals("WechatManager.AccessCodeFail(ERR_USER_CANCEL)", unityGot());

        sdk.LoginWechatAndAccessCode("snsapi_userinfo", "state-4");
        WeChatApp.answer(player, BaseResp.ErrCode.ERR_AUTH_DENIED);
        assertEquals("WechatManager.AccessCodeFail(ERR_AUTH_DENIED)", unityGot());
    }

    @Test
    public void payPassesTheResultToUnity() {
        WechatSDK sdk = initWithWeChat();
        // The seven arguments map in order to appId, partnerId, prepayId, nonceStr, timeStamp,
        // packageValue and sign, as the assertions below check.
        sdk.SendPay(APP_ID, "1900000109", "wx2014102720", "5K8264ILTKCH", "1412000000", "Sign=WXPay", "C380BEC2");
        PayReq req = (PayReq) WeChatApp.answer(player, BaseResp.ErrCode.ERR_USER_CANCEL);
        assertEquals(APP_ID, req.appId);
        assertEquals("1900000109", req.partnerId);
        assertEquals("wx2014102720", req.prepayId);
        assertEquals("5K8264ILTKCH", req.nonceStr);
        assertEquals("1412000000", req.timeStamp);
        assertEquals("Sign=WXPay", req.packageValue);
        assertEquals("C380BEC2", req.sign);
        // ERR_USER_CANCEL is -2, and the pay callback passes errCode through unchanged.
        assertEquals("WechatManager.WechatPayCallback(-2)", unityGot());

        sdk.SendPay(APP_ID, "1900000109", "wx2", "nonce", "1412000001", "Sign=WXPay", "sig");
        WeChatApp.answer(player, BaseResp.ErrCode.ERR_OK);
        assertEquals("WechatManager.WechatPayCallback(0)", unityGot());
    }

    @Test
    public void shareTextReachesWeChat() {
        initWithWeChat().ShareText(SendMessageToWX.Req.WXSceneTimeline, "New high score");
        SendMessageToWX.Req req = (SendMessageToWX.Req) WeChatApp.answer(player, BaseResp.ErrCode.ERR_OK);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals("New high score", ((WXTextObject) req.message.mediaObject).text);
        // The transaction id of a text share begins with "text".
        assertTrue(req.transaction.startsWith("text"));
        assertEquals("WechatManager.ShareCallBack(0)", unityGot());
    }

    @Test
    public void shareWebPageReachesWeChat() {
        byte[] thumb = {1, 2, 3};
        // The thumbnail bytes must reach WeChat unchanged, as assertArrayEquals checks.
        initWithWeChat().ShareWebPage(SendMessageToWX.Req.WXSceneSession, "https://drone.dj/", "Drone DJ", "Fly to music", thumb);
        SendMessageToWX.Req req = (SendMessageToWX.Req) WeChatApp.answer(player, BaseResp.ErrCode.ERR_OK);
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("https://drone.dj/", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals("Drone DJ", req.message.title);
        assertEquals("Fly to music", req.message.description);
        assertArrayEquals(thumb, req.message.thumbData);
        assertEquals("WechatManager.ShareCallBack(0)", unityGot());
    }

    @Test
    public void weChatsOwnRequestsReachUnity() {
        initWithWeChat();
        // Requests that WeChat starts itself go to WXEntryActivity, and Unity receives them
        // through WechatPayCallback with the command's name.
        WeChatApp.request(player, new GetMessageFromWX.Req());
        assertEquals("WechatManager.WechatPayCallback(COMMAND_GETMESSAGE_FROM_WX)", unityGot());

        ShowMessageFromWX.Req show = new ShowMessageFromWX.Req();
        show.message = new WXMediaMessage(new WXTextObject("hello"));
        WeChatApp.request(player, show);
        assertEquals("WechatManager.WechatPayCallback(COMMAND_SHOWMESSAGE_FROM_WX)", unityGot());
    }
}
