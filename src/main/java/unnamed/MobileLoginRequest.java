/*
 * Sends a mobile-number and password login as a POST and reports the outcome to a MobileLoginTask.
 * The MobileLoginParams made in create is shared state: it supplies the form fields, handleSuccess
 * or parseResponse fill it from the reply, and buildLoginTask wraps it with the success flag so
 * onResult can send it on.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.common.utility.StringUtils;
import com.bytedance.sdk.account.PassportUrls;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MobileLoginRequest extends BaseAccountRequest {
   /**
    * The same object lives for the whole request, so fields written by the parse methods are what
    * the caller's result carries.
    */
   private MobileLoginParams loginParams;

   private MobileLoginRequest(Context context, RequestParams3 params, MobileLoginParams loginParams, MobileLoginTask callback) {
      super(context, params, callback);
      this.loginParams = loginParams;
   }

   protected static Map<String, String> buildParams(MobileLoginParams loginParams) {
      Map<String, String> params = new HashMap();
      // Mobile and password both go through StringUtils.xorHexEncode, and mix_mode is sent as "1"
      // alongside them.
      params.put("mobile", StringUtils.xorHexEncode(loginParams.mobile));
      // Captcha is optional: null or empty leaves the key out entirely.
      if (!TextUtils.isEmpty(loginParams.captcha)) {
         params.put("captcha", loginParams.captcha);
      }

      params.put("password", StringUtils.xorHexEncode(loginParams.password));
      params.put("mix_mode", "1");
      return params;
   }

   public static MobileLoginRequest create(Context context, String mobileNumber, String password, String code, MobileLoginTask callback) {
      MobileLoginParams loginParams = new MobileLoginParams(mobileNumber, password, code);
      RequestParams3 requestParams = (new RequestParams3.Builder()).url(PassportUrls.getMobileLoginUrl()).params(buildParams(loginParams)).buildPost();
      return new MobileLoginRequest(context, requestParams, loginParams, callback);
   }

   protected ApiResponse2<MobileLoginParams> buildLoginTask(boolean success, RequestState requestState) {
      // Ignores requestState; every detail sent on comes from loginParams, wrapped with the
      // success flag and code 1007.
      return new ApiResponse2(success, 1007, this.loginParams);
   }

   @Override
   protected void handleSuccess(JSONObject data, JSONObject buildDetail) {
      // Error fields come from the data JSON, while responseJson is set to the second argument.
      ResponseParser.fillLoginResult(this.loginParams, data);
      this.loginParams.responseJson = buildDetail;
   }

   @Override
   public void onResult(BaseResult result) {
      // The cast holds because createResult returns buildLoginTask's ApiResponse2.
      this.sendLogin((ApiResponse2)result);
   }

   public void sendLogin(ApiResponse2<MobileLoginParams> task) {
      // Reported under "passport_account_login" with "mobile" as the second argument.
      ApiRequestHelper.sendRequest("passport_account_login", "mobile", (String)null, task, this.mCallback);
   }

   @Override
   protected BaseResult createResult(boolean success, RequestState requestState) {
      return this.buildLoginTask(success, requestState);
   }

   @Override
   protected void parseResponse(JSONObject response, JSONObject extra) throws Exception {
      this.loginParams.result = ResponseParser.UserInfoParser.parse(response, extra);
      this.loginParams.responseJson = response;
   }
}
