/*
 * Singleton that keeps the current account token in memory and announces changes on EventBus.
 * Construction registers it for account events and loads the token from AccountClient, marking it
 * bound when that token is non-empty. Event types 1 and 2 clear the token. Any other event reloads
 * it and either sets it (when unbound) or updates it (when bound).
 */
package unnamed;

import android.text.TextUtils;

import com.ss.android.ug.bus.EventBus;

public class TokenHolder implements TokenListener, AccountListener {
    private String cachedToken = "";
    private boolean bound = false;
    private static volatile TokenHolder instance = null;

    private TokenHolder() {
        // 注册帐号状态监听
        AccountClient.getInstance(AppContext.getInstance().getContext()).register(this);

        cachedToken = loadToken();
        // bound decides later whether a reload goes through setToken or updateToken.
        bound = !TextUtils.isEmpty(cachedToken);
    }

    public static TokenHolder getInstance() {
        if (instance == null) {
            synchronized (TokenHolder.class) {
                if (instance == null) {
                    instance = new TokenHolder();
                }
            }
        }
        return instance;
    }

    @Override
    public void onAccountEvent(AccountEvent event) {
        switch (event.type) {
            case 1:
            case 2:
                clearToken();
                break;
            default:
                if (!bound) {
                    setToken(loadToken());
                } else {
                    updateToken(loadToken());
                }
                break;
        }
    }

    public String loadToken() {
        AccountClient accountClient = AccountClient.getInstance(AppContext.getInstance().getContext());
        return accountClient.getToken();
    }

    /**
     * Ignored while bound, so only the first token after a clear is posted as a set event; an
     * empty token still marks the holder bound.
     */
    public void setToken(String token) {
        if (bound) {
            return;
        }

        EventBus.post(new TokenSetEvent(token));

        this.cachedToken = token;
        this.bound = true;
    }

    /**
     * Always posts a clear event, even when nothing was held.
     */
    public void clearToken() {
        this.bound = false;
        this.cachedToken = "";

        EventBus.post(new TokenClearEvent());
    }

    public void updateToken(String newToken) {
        // Either token may be null here; a newToken that differs from cachedToken is stored
        // and posted as an update.
        if (TextUtils.equals(cachedToken, newToken)) {
            return;
        }

        this.cachedToken = newToken;

        EventBus.post(new TokenUpdateEvent(newToken));
    }

}
