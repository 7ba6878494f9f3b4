package com.dravivan.photochooser;

/**
 * One MediaStore image bucket: its id, name, the path of its cover picture and how many
 * pictures it holds. Two albums are equal when their bucket ids are.
 */
public class Album {
    private String albumId;
    private String name;
    private String coverPath;
    private int picCount;

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public int getPicCount() {
        return picCount;
    }

    public void setPicCount(int picCount) {
        this.picCount = picCount;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Album)) {
            return false;
        }
        String otherId = ((Album) o).albumId;
        return albumId == null ? otherId == null : albumId.equals(otherId);
    }

    @Override
    public int hashCode() {
        return albumId == null ? 0 : albumId.hashCode();
    }
}
