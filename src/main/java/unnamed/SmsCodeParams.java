/*
 * SMS-code data (mobile, code, optional code type and captcha ticket) kept on an ApiResponse3 of
 * type 24, with the resulting session exposed through ResultHolder.
 */
package unnamed;

public class SmsCodeParams extends ApiResponse3 implements ResultHolder {
   public String mobile;
   public String code;
   public AccountSession result;
   public String captchaTicket;
   /**
    * Boxed, so it can be null when no code type is given.
    */
   public Integer codeType;

   public SmsCodeParams(String mobile, String code, Integer codeType, String captchaTicket) {
      super(24);
      this.mobile = mobile;
      this.code = code;
      this.codeType = codeType;
      this.captchaTicket = captchaTicket;
   }

   @Override
   public AccountSession getResult() {
      return this.result;
   }
}
