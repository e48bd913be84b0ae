// Stand-in for the WeChat app on the phone (package com.tencent.mm), on the Robolectric device.
// WeChat is a sign-in and payment service that can't be had here. This plays its part for the
// WeChat Open SDK: it installs com.tencent.mm as a phone with WeChat has it, reads back each
// request that the SDK started with the SDK's own classes, and answers it as WeChat does, through
// the SDK's MMessageActV2.send to the app's wxapi activity, which it then runs. Test code only.
package com.tencent.mm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.robolectric.Robolectric;

public final class WeChatApp {
    private static final String PACKAGE = "com.tencent.mm";

    /** WeChat's public signing certificate, which the SDK's signature check compares. */
    private static final String SIGNATURE = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b300906035504061302"
            + "383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355"
            + "040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564"
            + "313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f"
            + "706d656e742043656e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a17"
            + "0d3431303131313134333933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f"
            + "6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f"
            + "6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e742047"
            + "75616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e06035504"
            + "03130754656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb13"
            + "23670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859"
            + "e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c37355"
            + "0ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181009c"
            + "8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad"
            + "341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93e"
            + "ce5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499";

    private WeChatApp() {}

    /** Installs com.tencent.mm with WeChat's signature and the pay entry that the SDK reads. */
    public static void install(Activity app) {
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.signatures = new Signature[] {new Signature(SIGNATURE)};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putString(
                "com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", PACKAGE + ".PayEntry");
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Takes the request that the app sent WeChat and answers it with what the user did there:
     * a BaseResp.ErrCode (ERR_OK, ERR_USER_CANCEL, ERR_AUTH_DENIED, ...). A payment is paid only
     * when the caller answers ERR_OK. Returns the request, as WeChat read it.
     */
    public static BaseReq answer(Activity app, int userAction) {
        Intent sent = shadowOf(app).getNextStartedActivity();
        if (sent == null || !PACKAGE.equals(sent.getComponent().getPackageName())) {
            throw new IllegalStateException("the app sent WeChat no request");
        }
        Bundle extras = sent.getExtras();
        BaseReq req;
        BaseResp resp;
        String entry = ".wxapi.WXEntryActivity";
        switch (extras.getInt("_wxapi_command_type")) {
            case ConstantsAPI.COMMAND_SENDAUTH:
                SendAuth.Req auth = new SendAuth.Req(extras);
                SendAuth.Resp authResp = new SendAuth.Resp();
                authResp.state = auth.state;
                if (userAction == BaseResp.ErrCode.ERR_OK) {
                    // Real WeChat issues this code from its servers. Here it is a hex hash of
                    // transaction, scope and state, so the same request always gets the same code.
                    authResp.code = Integer.toHexString((auth.transaction + auth.scope + auth.state).hashCode());
                }
                req = auth;
                resp = authResp;
                break;
            case ConstantsAPI.COMMAND_PAY_BY_WX:
                PayReq pay = new PayReq();
                pay.fromBundle(extras);
                PayResp payResp = new PayResp();
                payResp.prepayId = pay.prepayId;
                payResp.extData = pay.extData;
                req = pay;
                resp = payResp;
                entry = ".wxapi.WXPayEntryActivity";
                break;
            case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                req = new SendMessageToWX.Req(extras);
                resp = new SendMessageToWX.Resp();
                break;
            default:
                throw new IllegalStateException("WeChat does not answer command " + extras.getInt("_wxapi_command_type"));
        }
        resp.errCode = userAction;
        resp.transaction = req.transaction;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        deliver(app, extras.getString(ConstantsAPI.APP_PACKAGE) + entry, bundle);
        return req;
    }

    /** Sends the app a request of WeChat's own (GetMessageFromWX.Req, ShowMessageFromWX.Req). */
    public static void request(Activity app, BaseReq req) {
        Bundle bundle = new Bundle();
        req.toBundle(bundle);
        deliver(app, app.getPackageName() + ".wxapi.WXEntryActivity", bundle);
    }

    /** Sends the bundle to the app's activity as WeChat does, then runs that activity. */
    private static void deliver(Activity app, String activity, Bundle bundle) {
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = activity;
        args.content = "weixin://" + activity;
        bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        args.bundle = bundle;
        MMessageActV2.send(app, args);
        Intent intent = shadowOf(app).getNextStartedActivity();
        try {
            Robolectric.buildActivity(Class.forName(activity).asSubclass(Activity.class), intent).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("the app has no " + activity, e);
        }
    }
}
