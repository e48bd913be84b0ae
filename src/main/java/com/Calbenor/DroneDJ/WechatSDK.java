/*
 * Connects a Unity game to the WeChat open SDK for login, payment and sharing, and can also show
 * toasts and alert dialogs. init stores the activity, the app context and the name of the Unity
 * callback object, then registers the app id once. After that, each request builds an SDK request
 * object and sends it through the one IWXAPI. Failures known at once (WeChat not installed, send
 * refused) are reported to Unity here with CallUnity. WeChat's later answers arrive through the
 * wxapi entry activities, which get the same api from this singleton. All of this relies on shared
 * static and singleton state, so init has to run before any other method.
 */
package com.Calbenor.DroneDJ;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;

public class WechatSDK {
    /**
     * Single instance that the entry activities reach through GetInstance to find the api and the
     * callback object name.
     */
    private static WechatSDK instance;
	private static Activity unityActivity;
	private static Context unityContext;
	/**
	 * Name of the Unity GameObject that receives every CallUnity message; it stays empty until
	 * init sets it.
	 */
	String m_unityCallbackObjName = "";
    IWXAPI api = null;
	/**
	 * Holds the app id from the call that created api; later registrations with another id leave
	 * it unchanged.
	 */
	public static String APP_ID = "";

    public static WechatSDK GetInstance() {
        if (instance == null) instance = new WechatSDK();
        return instance;
    }

    /**
     * context has to be an Activity because it is cast below; its application context is kept
     * separately for toasts.
     */
    public void init(Context context, String appId, String objectName) {
    	unityContext = context.getApplicationContext();
        unityActivity = (Activity)context;
		m_unityCallbackObjName = objectName;
        RegisterToWechat(appId);
    }

	/**
	 * Delivers msg to the named method on the Unity object; this document uses AccessCodeSuccess,
	 * AccessCodeFail, WechatPayCallback and ShareCallBack.
	 */
	public void CallUnity(String method, String msg)
	{
		UnityPlayer.UnitySendMessage(m_unityCallbackObjName, method, msg);
	}

    public void showToast(final String meg) {
        // Posted through runOnUiThread so the toast is made on the UI thread, whatever thread the
        // caller runs on.
        unityActivity.runOnUiThread(new Runnable() {
	        @Override
	    	public void run() {
	    		Toast.makeText(unityContext, meg, Toast.LENGTH_LONG).show();
	    	}
        });
    }

    public void showAlertDialog(final String _title, final String _content) {
    	unityActivity.runOnUiThread(new Runnable() {
	        @Override
	    	public void run() {
    			// The builder takes the activity rather than the app context, because a dialog
    			// needs an activity window; the button has no listener, so tapping it only
    			// dismisses.
    			AlertDialog.Builder builder = new AlertDialog.Builder(unityActivity);
    			builder.setTitle(_title)
    				.setMessage(_content)
    				.setPositiveButton("Down", null);
    			builder.show();
    		}
    	});
    }

	/**
	 * Returns null until init has run; the entry activities then close without handling their
	 * intent.
	 */
	public IWXAPI getiIWXAPI(){
		return api;
	}

	void RegisterToWechat(final String AppId)
	{
		// Only the first call creates and registers api; repeated init calls reuse it even when
		// given a different appId.
		if (api == null)
		{
			APP_ID = AppId;
			api = WXAPIFactory.createWXAPI(unityActivity, AppId,true);
			api.registerApp(AppId);
		}
	}

	boolean IsWechatInstalled()
	{
		return api.isWXAppInstalled();
	}

	boolean IsWechatAppSupportAPI()
	{
		// Returns true when the installed WeChat reports at least the support level for payment.
		return api.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT;
	}

	/**
	 * On success nothing is reported here; the authorization code reaches Unity later through
	 * WXEntryActivity.onResp.
	 */
	public void LoginWechatAndAccessCode(final String scope, final String state)
	{
		if (!IsWechatInstalled())
		{
			CallUnity("AccessCodeFail","IAP_WeChatNotInstall");
			return;
		}
		final SendAuth.Req req = new SendAuth.Req();
		req.scope = scope;
		req.state = state;
		// sendReq returning false means WeChat was not opened, so no response will ever come and
		// the failure is reported at once.
		if (api != null && !api.sendReq(req))
		{
			CallUnity("AccessCodeFail","IAP_SendLoginReqFail");
		}
	}

	/**
	 * The seven values are copied into PayReq unchanged and not checked here; the outcome arrives
	 * later in WXPayEntryActivity.onResp.
	 */
	public void SendPay(final String appId, final String partnerId, final String prepayId,
						final String nonceStr, final String timeStamp, final String packageValue, final String sign) {
		if (!IsWechatInstalled())
		{
			// The literal 99999 marks "not installed", so Unity can tell it apart from the errCode
			// strings sent later.
			CallUnity("WechatPayCallback","99999");
			return;
		}

		PayReq request = new PayReq();
		request.appId = appId;
		request.partnerId = partnerId;
		request.prepayId = prepayId;
		request.nonceStr = nonceStr;
		request.timeStamp = timeStamp;
		request.packageValue = packageValue;
		request.sign = sign;
		// A failed send reports the SDK's ERR_SENT_FAILED ("-3"), since no pay result will follow.
		if (!api.sendReq(request))
		{
			CallUnity("WechatPayCallback", String.valueOf(BaseResp.ErrCode.ERR_SENT_FAILED));
		}
	}

	public void ShareText(final int scene, final String content)
	{
		if (!IsWechatInstalled())
		{
			CallUnity("ShareCallBack","IAP_WeChatNotInstall");
			return;
		}
		WXTextObject textObj = new WXTextObject();
		textObj.text = content;
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		// The same content is used as both the text body and the message description.
		msg.description = content;
		final SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = BuildTransaction("text");
		req.message = msg;
		req.scene = scene; //FRIEND or TIMELINE
		if(api != null && !api.sendReq(req))
		{
			CallUnity("ShareCallBack","IAP_SendLoginReqFail");
		}
	}

	/**
	 * Tags the request by type and the current time; for example, "text" at millis 12345 gives
	 * "text12345", and a null type gives "12345". Two calls in the same millisecond get equal
	 * tags.
	 */
	String BuildTransaction(final String type) { return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis(); }

	public void ShareWebPage(final int scene, final String url, final String title, final String description, byte[] bmp)
	{
		if (!IsWechatInstalled())
		{
			CallUnity("ShareCallBack","IAP_WeChatNotInstall");
			return;
		}
		WXWebpageObject webPage = new WXWebpageObject();
		webPage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webPage);
		msg.title = title;
		msg.description = description;
		// The bytes are attached as given; nothing here resizes or checks them.
		msg.thumbData = bmp;
		final SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = BuildTransaction("webpage");
		req.message = msg;
		req.scene = scene; //FRIEND or TIMELINE //ADD_TO_FAVORITE | SCENE_SESSION = friend | SCENE_TIMELINE = moment
		if(api != null && !api.sendReq(req))
		{
			CallUnity("ShareCallBack","IAP_SendLoginReqFail");
		}
	}
}
