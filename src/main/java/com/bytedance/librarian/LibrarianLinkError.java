/*
 * Records each link error in a shared static list when it is constructed, so all errors raised so
 * far can be read back later as an array snapshot.
 */
package com.bytedance.librarian;

import java.util.ArrayList;

class LibrarianLinkError extends UnsatisfiedLinkError {

    private static final ArrayList<LibrarianLinkError> errors = new ArrayList<>();

    LibrarianLinkError(String reason) {
        super(reason);
        // Locking keeps the list consistent when errors are created on several threads.
        synchronized (errors) {
            errors.add(this);
        }
    }

    LibrarianLinkError(String reason, Throwable cause) {
        super(reason);
        this.initCause(cause);
        synchronized (errors) {
            errors.add(this);
        }
    }

    static UnsatisfiedLinkError[] getErrors() {
        synchronized (errors) {
            return errors.toArray(new UnsatisfiedLinkError[0]);
        }
    }

}
