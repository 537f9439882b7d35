/*
 * Plain holder of public fields: one int, accountOnline, which starts at zero, and seven strings
 * that start as null.
 */
package unnamed;

/**
 * The signed-in account as shared with the system account (AccountSyncManager).
 */
public class ShareAccountInfo {
    public int accountOnline;
    public String secUserId;
    public String userName;
    public String userSession;
    public String userAvatar;
    public String accountExtra;
    public String accountType;
    public String fromInstallId;
}
