package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONObject;

import com.draberen.common.accounts.SmartisanAccountManager;
import com.draberen.common.accounts.UserInfo;

/**
 * Refreshes profile fields from the server, reports device-release until the protocol is agreed,
 * and downloads the avatar when its value changed.
 */
public class AccountInfoTask extends BaseSyncTask {
   private boolean avatarChanged = false;

   public AccountInfoTask(Context context) {
      super(context);
   }

   @Override
   protected void downloadDiff2() throws Exception {
      SyncUtils.log("AccountInfoTask", "downloadDiff()" + this.getTaskType());
      // avatarChanged is set only by a successful account fetch in uploadDiff2, so sync must run
      // the upload step before this.
      if (!this.avatarChanged) {
         return;
      }
      AvatarDownloader.download(this.context, this.account.getAvatarPath());
   }

   @Override
   protected void sync() throws Exception {
      // Marking data changed first forces the account fetch on every sync.
      this.markDataChanged();
      this.checkCanceled();
      this.uploadDiff2();
      this.checkCanceled();
      this.downloadDiff2();
   }

   @Override
   protected void saveSyncRecord(String key, String result) {
      // Nothing is saved until a fetch has stored a Last-Modified value.
      if (!TextUtils.isEmpty(this.lastModified)) {
         this.syncRecordStore.saveRecord(this.getTaskType(), key, this.getLastModified(), System.currentTimeMillis(), this.account.getUid(), null);
      }
   }

   @Override
   protected void onCleanup() throws Exception {
   }

   @Override
   protected void onReset() {
   }

   @Override
   protected void markDataChanged() throws Exception {
      this.dataChanged = true;
   }

   private void fetchAccountInfo(String url) throws Exception {
      HttpUtils.getRequest(this.getHttpClient(), url, new RequestCallback3() {
         @Override
         public void onError(int errorCode, String errorInfo) throws Exception {
            SyncUtils.log("AccountInfoTask", "onError() errorCode=" + errorCode + " errorInfo" + errorInfo);
            // Throwing here makes any request error abort the sync.
            throw new Exception("get account info error");
         }

         @Override
         public void onStart(String url) {
         }

         @Override
         public void onSuccess(String result, HashMap<String, String> header) throws Exception {
            JSONObject jsonObject = new JSONObject(result);
            // An account error is handed to the account manager and pending image tasks are
            // cancelled; any nonzero errno then stops processing.
            if (ErrorCodeResolver.isAccountError(jsonObject.getInt("errno"))) {
               SmartisanAccountManager.getInstance(AccountInfoTask.this.context).handleError(ErrorCodeResolver.getAccountErrorType(jsonObject.getInt("errno")), null);
               ImageTaskManager.getInstance().clearTasks();
            }

            if (jsonObject.getInt("errno") != 0) {
               return;
            }

            JSONObject data = jsonObject.getJSONObject("data");
            UserInfo userInfo = UserInfo.fromJson(data);
            // The raw avatar field is compared, but the parsed URL is what gets stored.
            if (!TextUtils.equals(data.getString("avatar"), AccountInfoTask.this.account.getAvatar())) {
               AccountInfoTask.this.avatarChanged = true;
               AccountInfoTask.this.account.setAvatar(userInfo.getAvatarUrl());
            }

            // Each field is written to the store only when it differs from the in-memory account.
            if (!TextUtils.equals(AccountInfoTask.this.account.getEmail(), userInfo.getEmail())) {
               AccountInfoTask.this.accountStore.saveEmail(userInfo.getEmail());
            }

            if (!TextUtils.equals(AccountInfoTask.this.account.getCellphone(), userInfo.getCellphone())) {
               AccountInfoTask.this.accountStore.saveCellphone(userInfo.getCellphone());
            }

            if (!TextUtils.equals(AccountInfoTask.this.account.getNickname(), userInfo.getNickname())) {
               AccountInfoTask.this.accountStore.saveNickname(userInfo.getNickname());
            }

            if (AccountInfoTask.this.account.isEmailActive() != userInfo.isEmailActive()) {
               AccountInfoTask.this.accountStore.saveEmailActive(userInfo.isEmailActive());
            }

            if (AccountInfoTask.this.account.isPhoneActive() != userInfo.isPhoneActive()) {
               AccountInfoTask.this.accountStore.savePhoneActive(userInfo.isPhoneActive());
            }
            // Stays null when the response lacks the header, which skips saveSyncRecord.
            AccountInfoTask.this.lastModified = header.get("Last-Modified");
         }
      }, this.account.getToken(), null, true);
   }

   @Override
   protected void uploadDiff2() throws Exception {
      SyncUtils.log("AccountInfoTask", "uploadDiff()" + this.getTaskType());
      SyncUtils.log("AccountInfoTask", "mDataChanged = " + this.dataChanged);
      if (this.dataChanged) {
         this.fetchAccountInfo("https://api-account.vendor.example/v2/w/");
      }

      // Runs until both the full agreement and the PIN registration hold, so this request repeats
      // on every sync until then.
      if (!this.account.isFullyAgreed() || !this.account.isUserPinRegistered()) {
         final String url = "https://api-sync-cloud.vendor.example/v2/" + this.account.getUid() + "/u/device-release/";
         JSONObject jsonObject = new JSONObject();
         jsonObject.put("name", SyncUtils.getDeviceId(this.context));
         jsonObject.put("android_id", SyncUtils.getAndroidId(this.context));
         HttpUtils.postJson(this.getHttpClient(), url, jsonObject, new RequestCallback3() {
            // Errors are ignored, so a failure here does not stop the sync.
            @Override
            public void onError(int errorCode, String errorInfo) throws Exception {
            }

            @Override
            public void onStart(String url) {
            }

            @Override
            public void onSuccess(String result, HashMap<String, String> header) throws Exception {
               JSONObject jsonObject = new JSONObject(result);
               if (jsonObject.getInt("errno") != 0) {
                  return;
               }

               JSONObject data = jsonObject.getJSONObject("data");
               // The agreed protocol time is written to the global settings, the account object
               // and the account store, so all three agree.
               String addDate = data.getString("protocol_time");
               SyncUtils.setProtocolTime(addDate);
               SyncUtils.setProtocolAgreed(AccountInfoTask.this.context, true);
               AccountInfoTask.this.account.setProtocolTime(data.getString("protocol_time"));
               AccountInfoTask.this.account.setProtocolAgreed(true);
               AccountInfoTask.this.accountStore.saveProtocolTime(data.getString("protocol_time"));
               AccountInfoTask.this.accountStore.saveProtocolAgreed(true);
            }
         }, this.account.getToken(), null);
      }
   }

   @Override
   public int getTaskType() {
      // Identifies this task type in sync records.
      return 7;
   }

   @Override
   protected void onBeforeUpload() throws Exception {
   }

   @Override
   protected void onAfterDownload() throws Exception {
   }

   @Override
   protected String getLastModified() {
      return this.lastModified;
   }
}
