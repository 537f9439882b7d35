/*
 * Common base for the account API result types, carrying status, error, ticket and raw JSON fields
 * plus a type number set by subclasses.
 */
package unnamed;

import android.text.TextUtils;

import org.json.JSONObject;

public abstract class ApiResponse3 {
   public int type;
   public int status;
   public String ticket;
   public String message;
   public String logId;
   public String extraInfo;
   public String errorDescription;
   public int errorCode;
   public int detailErrorCode;
   public JSONObject responseJson;
   public long errorName;
   public long timestamp;
   public String parsedData;

   public ApiResponse3() {
   }

   public ApiResponse3(int type) {
      this.type = type;
   }

   /**
    * Bounds are exclusive: 1101 through 1198 count, while 1100 and 1199 do not.
    */
   public boolean isServiceError() {
      return this.errorCode > 1100 && this.errorCode < 1199;
   }

   /**
    * True only for codes 1101, 1102 or 1103 with a non-empty ticket, so 1102 with an empty ticket
    * gives false.
    */
   public boolean needsVerify() {
      return this.errorCode != 1101 && this.errorCode != 1102 && this.errorCode != 1103 ? false : !TextUtils.isEmpty(this.ticket);
   }
}
