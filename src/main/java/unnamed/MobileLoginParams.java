/*
 * Mobile login input (number, password, optional captcha) kept on an ApiResponse3 of type 7, with
 * the session from a successful login exposed through ResultHolder.
 */
package unnamed;

public class MobileLoginParams extends ApiResponse3 implements ResultHolder {
   public String mobile;
   public String password;
   public String captcha;
   public AccountSession result;

   public MobileLoginParams(String mobileNumber, String password, String code) {
      super(7);
      this.mobile = mobileNumber;
      this.password = password;
      this.captcha = code;
   }

   @Override
   public AccountSession getResult() {
      return this.result;
   }
}
