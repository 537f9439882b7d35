/*
 * Auth result holding an account name, a verify ticket and the session exposed through
 * ResultHolder.
 */
package unnamed;

public class AuthResult extends ApiResponse3 implements ResultHolder {
   public String accountName;
   public AccountSession result;
   public String verifyTicket;

   @Override
   public AccountSession getResult() {
      return this.result;
   }
}
