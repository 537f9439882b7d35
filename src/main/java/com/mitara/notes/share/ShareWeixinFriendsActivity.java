/*
 * Declares no members, so all of its behavior comes from ShareActivity.
 */
package com.mitara.notes.share;

public class ShareWeixinFriendsActivity extends ShareActivity {
}
