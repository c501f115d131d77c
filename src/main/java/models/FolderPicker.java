/*
 * Groups photos under a folder name. It is not Serializable and has no Gson names, and it starts
 * with an empty, mutable images list that callers fill.
 */
package models;

import java.util.ArrayList;

public class FolderPicker{

    public String folderName;
    public ArrayList<Photo> images;

    public FolderPicker(String foldername) {
        folderName = foldername;
        images=new ArrayList<>();

    }

    public String getFolderName() {
        return folderName;
    }

    public ArrayList<Photo> getImages() {
        return images;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public void setImages(ArrayList<Photo> images) {
        this.images = images;
    }
}
