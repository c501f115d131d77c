// Stand-in for the ImagePicker library's com.nguyenhoanglam.imagepicker.model.Folder, written from
// this app's calls.
package com.nguyenhoanglam.imagepicker.model;

import java.util.ArrayList;

/**
 * A MediaStore bucket (device folder) and its images.
 */
public class Folder {

    private String folderName;
    private final ArrayList<Image> images = new ArrayList<>();

    public Folder(String folderName) {
        this.folderName = folderName;
    }

    public String getFolderName() {
        return folderName;
    }

    /**
     * The folder's own list; callers add to it.
     */
    public ArrayList<Image> getImages() {
        return images;
    }
}
