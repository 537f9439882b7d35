/* Stand-in for the Weibo Android SDK (com.sina.weibo.sdk, io.github.sinaweibosdk:core), which no registry serves: called members only. */
package com.sina.weibo.sdk.api;

public class TextObject {
    public String text;
}
