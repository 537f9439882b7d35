/*
 * A FileProvider subclass that adds nothing to the androidx class.
 */
package com.draberen.notes;

import androidx.core.content.FileProvider;

public class NoteFileProvider extends FileProvider {

}
