/*
 * Keeps the locally stored account profile in step with the server during a sync run. execute
 * calls initSyncState, which marks data as changed, then uploadDiff3, then downloadDiff3, checking
 * for cancellation before each network step. uploadDiff3 fetches the account info and copies each
 * differing field into the account manager, and may also post a device-release request that
 * records protocol agreement and PIN registration. The fetch callback sets avatarChanged and
 * lastModified: downloadDiff3 reads the first to decide on the avatar download, and
 * getCloudVersion and onSyncResult read the second.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONObject;

import com.draberen.common.accounts.SmartisanAccountManager;
import com.draberen.common.accounts.UserInfo;

public class AccountInfoTask extends BaseSyncTask {
   /**
    * Set to true by the info-fetch callback only when the server's avatar URL differs from the
    * stored one; nothing in this class sets it back to false.
    */
   private boolean avatarChanged = false;
   /**
    * Last-Modified header of a fetch that returned errno 0; it stays null until such a response
    * arrives and is used as the cloud version.
    */
   private String lastModified;

   public AccountInfoTask(Context context) {
      super(context);
   }

   @Override
   protected void downloadDiff3() throws Exception {
      SyncUtils.log("AccountInfoTask", "downloadDiff()" + this.getType());
      // An unchanged avatar means no network request is made here.
      if (!this.avatarChanged) {
         return;
      }
      AccountAvatarUtil.downloadAccountAvatar3(this.context, this.account.getAvatarUrl());
   }

   @Override
   protected void execute() throws Exception {
      // downloadDiff3 runs after uploadDiff3 because it depends on the avatarChanged flag that the
      // info fetch sets.
      this.initSyncState();
      this.checkCancelled();
      this.uploadDiff3();
      this.checkCancelled();
      this.downloadDiff3();
   }

   @Override
   protected void onSyncResult(String key, String result) {
      // A version log is written only when a Last-Modified value was recorded, so a run without a
      // successful fetch leaves no entry with an empty version.
      if (!TextUtils.isEmpty(this.lastModified)) {
         this.versionStore.insertLog(this.getType(), key, this.getCloudVersion(), System.currentTimeMillis(), this.account.getUid(), null);
      }
   }

   /**
    * These hooks are empty because this task does all its work in uploadDiff3 and downloadDiff3.
    */
   @Override
   protected void scanServerDiff2() throws Exception {
   }

   @Override
   protected void releaseResources() {
   }

   @Override
   protected void initSyncState() throws Exception {
      // Always true, so every run fetches the account info in uploadDiff3.
      this.dataChanged = true;
   }

   private void fetchAccountInfo(String url) throws Exception {
      // onError throws, so a failed fetch surfaces as an exception from the callback instead of
      // being ignored.
      HttpUtils.getRequest(this.getContext(), url, new RequestCallback3() {
         @Override
         public void onError(int errorCode, String errorInfo) throws Exception {
            SyncUtils.log("AccountInfoTask", "onError() errorCode=" + errorCode + " errorInfo" + errorInfo);
            throw new Exception("get account info error");
         }

         @Override
         public void onStart(String url) {
         }

         @Override
         public void onSuccess(String result, HashMap<String, String> header) throws Exception {
            JSONObject jsonObject = new JSONObject(result);
            // On an invalid-ticket errno, the account manager is told about the error and pending
            // image tasks are cleared before the errno check below.
            if (ErrorCodeResolver.isTicketInvalid(jsonObject.getInt("errno"))) {
               SmartisanAccountManager.getInstance(AccountInfoTask.this.context).notifyAccountError(jsonObject.getInt("errno"));
               ImageTaskManager.getInstance().clearTasks();
            }

            // Any non-zero errno stops here, leaving the account fields and lastModified as they
            // were.
            if (jsonObject.getInt("errno") != 0) {
               return;
            }

            JSONObject data = jsonObject.getJSONObject("data");
            UserInfo userInfo = UserInfo.fromJson(data);
            // Each field is written only when it differs, so unchanged values are not rewritten;
            // the avatar is updated on the account object, while the other fields go through the
            // account manager.
            if (!TextUtils.equals(data.getString("avatar"), AccountInfoTask.this.account.getAvatarUrl())) {
               AccountInfoTask.this.avatarChanged = true;
               AccountInfoTask.this.account.setAvatarUrl(userInfo.getAvatarUrl());
            }

            if (!TextUtils.equals(AccountInfoTask.this.account.getEmail(), userInfo.getEmail())) {
               AccountInfoTask.this.accountManager.setEmailAddress(userInfo.getEmail());
            }

            if (!TextUtils.equals(AccountInfoTask.this.account.getCellphone(), userInfo.getCellphone())) {
               AccountInfoTask.this.accountManager.setPhoneNumber(userInfo.getCellphone());
            }

            if (!TextUtils.equals(AccountInfoTask.this.account.getNickname(), userInfo.getNickname())) {
               AccountInfoTask.this.accountManager.setNickname(userInfo.getNickname());
            }

            if (AccountInfoTask.this.account.isEmailActive() != userInfo.isEmailActive()) {
               AccountInfoTask.this.accountManager.setEmailVerified(userInfo.isEmailActive());
            }

            if (AccountInfoTask.this.account.isPhoneActive() != userInfo.isPhoneActive()) {
               AccountInfoTask.this.accountManager.setPhoneVerified(userInfo.isPhoneActive());
            }
            // header.get returns null when the response has no Last-Modified header, which later
            // turns off the version log in onSyncResult.
            AccountInfoTask.this.lastModified = header.get("Last-Modified");
         }
      }, this.account.getToken(), null, true);
   }

   @Override
   protected void uploadDiff3() throws Exception {
      SyncUtils.log("AccountInfoTask", "uploadDiff()" + this.getType());
      SyncUtils.log("AccountInfoTask", "mDataChanged = " + this.dataChanged);
      if (this.dataChanged) {
         this.fetchAccountInfo("https://api-account.vendor.example/v2/w/");
      }

      // The device-release post is skipped only when the account is both fully agreed and
      // PIN-registered.
      if (!this.account.isFullyAgreed() || !this.account.isUserPinRegistered()) {
         final String url = "https://api-sync-cloud.vendor.example/v2/" + this.account.getUid() + "/u/device-release/";
         JSONObject jsonObject = new JSONObject();
         jsonObject.put("name", SyncUtils.getDeviceId(this.context));
         jsonObject.put("android_id", SyncUtils.getAndroidId(this.context));
         HttpUtils.postJson(this.getContext(), url, jsonObject, new RequestCallback3() {
            // Errors from this post are swallowed, so the sync run goes on to downloadDiff3.
            @Override
            public void onError(int errorCode, String errorInfo) throws Exception {
            }

            @Override
            public void onStart(String url) {
            }

            @Override
            public void onSuccess(String result, HashMap<String, String> header) throws Exception {
               JSONObject jsonObject = new JSONObject(result);
               // Only errno 0 records the protocol time and marks agreement and PIN registration;
               // the registration is set on both the account object and the account manager.
               if (jsonObject.getInt("errno") != 0) {
                  return;
               }

               JSONObject data = jsonObject.getJSONObject("data");
               String addDate = data.getString("protocol_time");
               SyncUtils.setProtocolTime(addDate);
               SyncUtils.setProtocolAgreed(AccountInfoTask.this.context, true);
               AccountInfoTask.this.account.setUserPinRegistered(true);
               AccountInfoTask.this.accountManager.setPinRegistered(true);
            }
         }, this.account.getToken(), null);
      }
   }

   @Override
   public int getType() {
      // 7 identifies this task in log lines and in the version-store entries written by
      // onSyncResult.
      return 7;
   }

   @Override
   protected void scanDiff2() throws Exception {
   }

   @Override
   protected void updateDiff2() throws Exception {
   }

   @Override
   protected String getCloudVersion() {
      // Returns null until a fetch with errno 0 has stored a Last-Modified value.
      return this.lastModified;
   }
}
