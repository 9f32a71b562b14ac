/*
 * Realm-stored copy of a song with the same text fields as SongsModel and an integer id.
 * SelectionActivity sorts these records by id and reads their album, singer and image fields;
 * ViewPagerAdapter reads cdImage.
 */
package com.valdavio.bhairavarkavasam;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class SongsModelRealm extends RealmObject {
    /**
     * Primary key: Realm keeps the id unique across stored songs, and SelectionActivity's queries
     * sort by it in ascending order.
     */
    @PrimaryKey private int id;
    private String album;
    private String song;
    private String singer;
    private String url;
    private String albumImage;
    private String cdImage;
    private String singerImage;

    public int getId() {
        return id;
    }

    public void setId(int id) {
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
