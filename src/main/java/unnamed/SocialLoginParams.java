/*
 * Parameters for a third-party login kept on an ApiResponse3 whose type is the platform value,
 * together with app id, redirect URI, page and request type, session id, callback URL and extra
 * data.
 */
package unnamed;

import java.util.Map;

public class SocialLoginParams extends ApiResponse3 {
   public String appId;
   public String redirectUri;
   public int platform;
   public int timeout;
   public String scope;
   public String accessToken;
   public int expiresIn;
   public String accountId;
   public String openId;
   public int pageType;
   public int requestType;
   public String sessionId;
   public String callbackUrl;
   public String extraData;
   public Map extraParams;

   public SocialLoginParams(String appId, String redirectUri, int platform, int pageType, String callbackUrl, int timeout,
                            int requestType, String sessionId, String extraData) {
      // Both type and platform end up holding the platform argument.
      super(platform);
      this.expiresIn = -1;
      this.appId = appId;
      this.redirectUri = redirectUri;
      this.platform = platform;
      this.timeout = 30;
      // Scope starts as an empty string rather than null.
      this.scope = "";
      this.pageType = pageType;
      this.callbackUrl = callbackUrl;
      this.requestType = requestType;
      this.sessionId = sessionId;
      this.extraData = extraData;
      this.expiresIn = timeout;
   }

   public SocialLoginParams(String appId, String redirectUri, int platform, int pageType, String callbackUrl, int timeout,
                            int requestType, String sessionId, String extraData, Map extraParams) {
      // Delegates all shared fields, so only extraParams differs; the shorter constructor leaves
      // it null.
      this(appId, redirectUri, platform, pageType, callbackUrl, timeout, requestType, sessionId, extraData);
      this.extraParams = extraParams;
   }
}
