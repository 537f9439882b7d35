/*
 * Runnable that holds a platform name, platform app id and bind flag, and on run hands them with
 * its manager to AccountManager2.applyPlatformBinding, which updates that platform's binding.
 */
package unnamed;

class AccountManager2$1 implements Runnable{
    final String platform;
    final boolean bound;
    final int platformAppId;
    final AccountManager2 manager;

    AccountManager2$1(AccountManager2 manager, String platform, int platformAppId, boolean bound) {

        this.manager = manager;
        this.platform = platform;
        this.platformAppId = platformAppId;
        this.bound = bound;
    }

    @Override
    public void run() {
        AccountManager2.applyPlatformBinding(this.manager, this.platform, this.platformAppId, this.bound);
    }
}
