package com.bytedance.sdk.account.sync;

/**
 * 账户保持过滤器
 */
public abstract class AccountKeepFilter {

    /**
     * 是否需要保持同账户管理中的账户
     */
    public abstract boolean shouldKeepAccount(String accountName);
}
