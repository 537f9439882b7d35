/*
 * Persists an account ticket and an account id in the notes preferences, keeping the ticket
 * encrypted with a key taken from the keystore. Every method copes with missing preferences by
 * doing nothing or returning an empty result. saveTicket and getTicket form a round trip,
 * encrypting on write and decrypting on read, while decryptWithStaticKey handles tickets that
 * arrive under a separate fixed key.
 */
package com.mitara.notes.share.webpage;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.draberen.keystore.SmartisanKeystore;
import com.mitara.notes.utils.AesUtils;
import com.mitara.notes.utils.NotesHelper;

public class TicketStore {
    private SharedPreferences preferences;

    public TicketStore() {
        preferences = NotesHelper.getNotesPrefs();
    }

    public void saveTicket(String ticket) {
        // If encryption throws, the empty string is stored, and getTicket then reports that as no
        // ticket.
        String encrypttTicket = "";
        try {
            encrypttTicket = AesUtils.encrypt(
                    AesUtils.decodeBase64ToString(SmartisanKeystore.getInstance().getNotesKey()), ticket);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (preferences != null) {
            // commit writes to disk before returning.
            preferences.edit().putString("account_ticket", encrypttTicket).commit();
        }
    }

    public void saveAccountId(String accountId) {
        if (preferences != null) {
            preferences.edit().putString("account_id", accountId).commit();
        }
    }

    public String decryptWithStaticKey(String encrypttedId) {
        // Errors are swallowed, so input that cannot be decrypted yields null.
        String originalContent = null;
        try {
            String staticKey = AesUtils.decodeBase64ToString("U01BUlRJU0FOV0lMTEZPVU5EWU9VJCNAIyRAISMjQCEhQEBAIQ==");
            originalContent = AesUtils.decrypt(staticKey, encrypttedId);
        } catch (Exception e) {
            // Ignored.
        }
        return originalContent;
    }

    /**
     * Get account's ticket.
     *
     * @return ticket
     */
    public String getTicket() {
        // A missing key reads as empty and yields null, the same as having no preferences at all.
        String ticket = preferences == null ? null : preferences.getString("account_ticket", "");
        if (TextUtils.isEmpty(ticket)) {
            return null;
        }
        String originalContent = null;
        try {
            originalContent = AesUtils.decrypt(
                    AesUtils.decodeBase64ToString(SmartisanKeystore.getInstance().getNotesKey()), ticket);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Also null when decryption with the keystore key fails.
        return originalContent;
    }

    public void clearTicket() {
        if (preferences != null) {
            // apply persists asynchronously, unlike the commit used when saving.
            preferences.edit().remove("account_ticket").apply();
        }
    }

    public String getAccountId() {
        // Returns an empty string, not null, when the id is unset.
        return preferences != null ? preferences.getString("account_id", "") : "";
    }

}
