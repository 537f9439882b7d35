package com.draberen.updater;

import androidx.core.content.FileProvider;

/**
 * File uri provider for the updater.
 */
public class UpdaterFileProvider extends FileProvider {
}
