import android.app.Activity;

import com.Calbenor.DroneDJ.WechatSDK;
import com.lannevel.applauncher.AppLauncherActivity;
import com.tencent.mm.WeChatApp;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Does Unity's part, on a Robolectric device: starts the player activity, then calls the plug-in
 * as the game's scripts do, and prints every message that reaches Unity. The WeChat app is the
 * stand-in in stubs/wechat. Not part of the tests;
 * run it with: mvn -q test -Dtest=UnityExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {
    @Test
    public void run() {
        Activity player = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = player;

        // WeChat is not installed yet, so this log-in fails at once and Unity gets
        // AccessCodeFail(IAP_WeChatNotInstall).
        WechatSDK.GetInstance().init(player, "wx0123456789abcdef", "WechatManager");
        WechatSDK.GetInstance().LoginWechatAndAccessCode("snsapi_userinfo", "example-state");

        // Now with WeChat on the device: the user accepts the log-in there.
        WeChatApp.install(player);
        WechatSDK.GetInstance().LoginWechatAndAccessCode("snsapi_userinfo", "example-state");
        // This answers the request started on the line above. It must follow it directly, since
        // answer takes the next started activity.
        WeChatApp.answer(player, BaseResp.ErrCode.ERR_OK);

        AppLauncherActivity.LaunchApp("com.example.notinstalled", "AppLauncher");
        AppLauncherActivity.OpenSettings(AppLauncherActivity.SettingsOption.WIFI.ordinal(), "AppLauncher");

        // Each UnitySendMessage call is logged under the tag Unity, so this prints every message
        // in the order sent.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            System.out.println("Unity received " + item.msg);
        }
    }
}
