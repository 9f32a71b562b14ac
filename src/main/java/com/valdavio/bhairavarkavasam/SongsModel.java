/*
 * Plain data holder for one song, filled by Gson from JSON whose keys are upper-case names such as
 * "BACKEND LINK" for url and "CD IMAGE" for cdImage. SelectionActivity also uses it as a row
 * object that carries only an album and its image, or a singer and their image.
 */
package com.valdavio.bhairavarkavasam;

import com.google.gson.annotations.SerializedName;

public class SongsModel {

    /**
     * Has no SerializedName, so Gson binds it to a JSON key spelled "id". It is a String here,
     * while SongsModelRealm stores an int.
     */
    private String id;

    @SerializedName("ALBUM")
    private String album;

    @SerializedName("SONG")
    private String song;

    @SerializedName("SINGER")
    private String singer;
    /**
     * Maps the key "BACKEND LINK", which contains a space, to url.
     */
    @SerializedName("BACKEND LINK")
    private String url;
    @SerializedName("ALBUM IMAGE")
    private String albumImage;
    @SerializedName("CD IMAGE")
    private String cdImage;

    @SerializedName("SINGER IMAGE")
    private String singerImage;


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getSong() {
        return song;
    }

    public void setSong(String song) {
        this.song = song;
    }

    public String getSinger() {
        return singer;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAlbumImage() {
        return albumImage;
    }

    public void setAlbumImage(String albumImage) {
        this.albumImage = albumImage;
    }

    public String getCdImage() {
        return cdImage;
    }

    public void setCdImage(String cdImage) {
        this.cdImage = cdImage;
    }

    public String getSingerImage() {
        return singerImage;
    }

    public void setSingerImage(String singerImage) {
        this.singerImage = singerImage;
    }
}
