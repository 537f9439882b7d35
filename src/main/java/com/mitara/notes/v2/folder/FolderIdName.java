/*
 * Pairs a folder id with a name; the no-argument constructor leaves the id at -1 and the name
 * empty.
 */
package com.mitara.notes.v2.folder;

public class FolderIdName {
    private int id = -1;
    private String name = "";

    public FolderIdName() {}

    public FolderIdName(int id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * The name is taken from the folder's source id, not from its title.
     */
    public FolderIdName(Folder folder) {
        this.id = folder.getId();
        this.name = folder.getSourceId();
    }

    public int getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
