/*
 * Holds two boxed Boolean switches; FLAG_ENABLED simply aliases FLAG_DEBUG, which is false.
 */
package com.draberen.account;

public final class AccountFlags {
    public static final Boolean FLAG_DEBUG = false;
    public static final Boolean FLAG_ENABLED = FLAG_DEBUG;
}
