/*
 * Email registration data kept on an ApiResponse3 of type 7, with the resulting session exposed
 * through ResultHolder.
 */
package unnamed;

public class EmailRegisterParams extends ApiResponse3 implements ResultHolder {
   public String username;
   public String birthday;
   public String region;
   public String password;
   public String captcha;
   public String code;
   public String email;
   public int registerType;
   public AccountSession result;

   /**
    * Stores each argument in its field as assigned below, with platformType kept as registerType
    * and the type fixed at 7.
    */
   public EmailRegisterParams(String registerToken, String mobile, String code, String email, String sessionId, String serverUrl, String password, int platformType) {
      super(7);
      this.username = registerToken;
      this.birthday = mobile;
      this.region = code;
      this.password = password;
      this.captcha = serverUrl;
      this.code = sessionId;
      this.code = sessionId;
      this.email = email;
      this.registerType = platformType;
   }

   @Override
   public AccountSession getResult() {
      return this.result;
   }
}
