/*
 * Classifies numeric error codes and turns them into Android string resources. The static checks
 * let callers test a code for recovery, ticket or session handling without a Context.
 * getErrorMessage needs the Context given at construction to load the text. Silent codes resolve
 * to -1 internally and come back as null.
 */
package unnamed;

import android.content.Context;

import com.draberen.common.sync.R;

public class ErrorCodeResolver {
    private Context context;

    public ErrorCodeResolver(Context context) {
        this.context = context;
    }

    /**
     * Both session errors, 401001 and 1223, also count as recoverable, so a caller that must treat
     * them differently has to test isSessionError first.
     */
    public static boolean isRecoverableError(int error) {
        return error == 1106 || error == 1601 || error == 401001 || error == 1223;
    }

    /**
     * Of these, getErrorMessage shows text only for 1602; 1225 reaches the final default branch
     * and yields null.
     */
    public static boolean isTicketInvalid(int error) {
        return error == 1602 || error == 1225;
    }

    public static boolean isSessionError(int error) {
        return error == 401001 || error == 1223;
    }

    // Maps a server error code to a user-facing message, or null when nothing should be shown.
    public String getErrorMessage(int error) {
        // -1 means no message, and it is checked once after all branches.
        int resId = -1;
        if (error == 0 || error == 1102 || error == 1212) {
            resId = -1;
        } else if (!(error == 1001 || error == 1002 || error == 1003 || error == 9001 || error == 9002)) {
            if (error != 1402) {
                if (error != 1501) {
                    if (error != 1502) {
                        // The nested switches are tried one after another, and each inner switch
                        // is reached only through the default of the one before; a code that
                        // matches none of them reaches the last default.
                        switch (error) {
                            case 1106:
                                resId = R.string.no_account;
                                break;
                            case 1107:
                                resId = R.string.passwordError;
                                break;
                            default:
                                switch (error) {
                                    case 1204:
                                        resId = R.string.phoneNumFormatError;
                                        break;
                                    case 1205:
                                        resId = R.string.unregisteredPhone;
                                        break;
                                    case 1206:
                                        resId = R.string.duplicatePhone;
                                        break;
                                    case 1207:
                                        resId = R.string.emailFormatError;
                                        break;
                                    case 1208:
                                        resId = R.string.unregisteredEmail;
                                        break;
                                    case 1209:
                                        resId = R.string.duplicateEmail;
                                        break;
                                    case 1210:
                                        resId = -1;
                                        break;
                                    default:
                                        switch (error) {
                                            case 901:
                                            case 503999:
                                                resId = R.string.serverError;
                                                break;
                                            case 902:
                                                resId = R.string.versionlow;
                                                break;
                                            case 1301:
                                            case 1302:
                                            case 1303:
                                                resId = R.string.erroVerificationCode;
                                                break;
                                            case 1304:
                                                resId = R.string.verificationCodeMoreTimes;
                                                break;
                                            default:
                                                switch (error) {
                                                    case 1602:
                                                        resId = R.string.ticket_not_yet;
                                                        break;
                                                    default:
                                                        switch (error) {
                                                            case 400999:
                                                                resId = R.string.versionlow;
                                                                break;
                                                            case 401001:
                                                                resId = -1;
                                                                break;
                                                            default:
                                                                // Unlisted codes above 900 are silent, while 900 and
                                                                // below, negative codes included, show serverError.
                                                                // For example, 1601 returns null and 500 returns the
                                                                // server error text.
                                                                if (error > 900) {
                                                                    resId = -1;
                                                                } else {
                                                                    resId = R.string.serverError;
                                                                }
                                                                break;
                                                        }
                                                        break;
                                                }
                                                break;
                                        }
                                }
                        }
                    } else {
                        resId = R.string.inputVerificationCode;
                    }
                } else {
                    resId = R.string.inputVerificationCode;
                }
            } else {
                resId = R.string.erroVerificationCode;
            }
        }
        if (resId == -1) {
            return null;
        }
        // The Context is used only here, so a null Context fails only when a code maps to a
        // resource.
        return context.getString(resId);
    }
}
