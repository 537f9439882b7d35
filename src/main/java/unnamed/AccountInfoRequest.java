/*
 * Builds and runs a passport request that fetches account info for a scene, authorised by a token
 * header, and turns the reply into an AccountInfo passed to the caller's callback. handleSuccess
 * and parseResponse each replace the stored accountInfo: one is flagged not logged in and carries
 * an error name, the other is flagged logged in and carries a parsed session. createResult then
 * reuses whatever was stored, and onResult forwards it.
 */
package unnamed;

import android.content.Context;

import com.bytedance.sdk.account.ApiCallback;
import com.bytedance.sdk.account.PassportUrls;
import com.ss.android.NameValuePair;
import com.ss.android.token.TokenManager;

import org.json.JSONObject;

public class AccountInfoRequest extends BaseAccountRequest {
   /**
    * Null until handleSuccess or parseResponse runs; read back by buildAccountInfoTask.
    */
   private AccountInfo accountInfo;

   private AccountInfoRequest(Context context, RequestParams3 params, ApiCallback callback) {
      super(context, params, callback);
   }

   public static AccountInfoRequest build(Context context, String scene, ApiCallback callback) {
      NameValuePair authNvp = TokenManager.getAccountInfo(true);
      // POST to the account-info URL with the scene, the common device params and the token pair
      // from TokenManager sent as a header.
      RequestParams3 params = (new RequestParams3.Builder()).url(PassportUrls.getAccountInfoUrl()).param("scene", scene).params(DeviceParams.getCommonParams()).header(authNvp).buildPost();
      return new AccountInfoRequest(context, params, callback);
   }

   protected AccountInfo buildAccountInfoTask(boolean success, RequestState requestState) {
      // Reuses the stored result so fields parsed earlier survive, while the success flag passed
      // here overrides isLogin; with nothing stored, a bare result with code 10017 is built.
      AccountInfo task = this.accountInfo;
      if (task == null) {
         task = new AccountInfo(success, 10017);
      } else {
         task.isLogin = success;
      }

      // On failure userId and token are copied from requestState, so the caller still sees which
      // account the request was for.
      if (!success) {
         task.userId = requestState.userId;
         task.token = requestState.token;
      }

      return task;
   }

   @Override
   protected void handleSuccess(JSONObject data, JSONObject extra) {
      this.accountInfo = new AccountInfo(false, 10017);
      this.accountInfo.extraJson = extra;
      // "name" wins over "error_name" when both are present; with neither, errorName stays unset.
      if (data.has("name")) {
         this.accountInfo.errorName = data.optString("name");
      } else if (data.has("error_name")) {
         this.accountInfo.errorName = data.optString("error_name");
      }

   }

   @Override
   public void onResult(BaseResult result) {
      // The cast holds because createResult only returns an AccountInfo.
      this.sendAccountInfo((AccountInfo)result);
   }

   public void sendAccountInfo(AccountInfo task) {
      ApiRequestHelper.sendRequest("passport_account_info", (String)null, (String)null, task, this.mCallback);
   }

   @Override
   protected BaseResult createResult(boolean success, RequestState requestState) {
      return this.buildAccountInfoTask(success, requestState);
   }

   @Override
   protected void parseResponse(JSONObject response, JSONObject extra) throws Exception {
      this.accountInfo = new AccountInfo(true, 10017);
      this.accountInfo.extraJson = response;
      this.accountInfo.session = ResponseParser.UserInfoParser.parse(response, extra);
   }
}
