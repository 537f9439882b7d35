/*
 * Declares an empty FileProvider subclass that adds no behaviour of its own.
 */
package com.draberen.notes;

import androidx.core.content.FileProvider;

public class MoreAppFileProvider extends FileProvider {
}
