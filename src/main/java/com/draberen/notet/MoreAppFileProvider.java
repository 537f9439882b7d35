/*
 * Empty FileProvider subclass; all of its behavior comes unchanged from AndroidX.
 */
package com.draberen.notet;

import androidx.core.content.FileProvider;

public class MoreAppFileProvider extends FileProvider {
}
