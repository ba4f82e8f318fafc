/*
 * A SocialPath for one Facebook album that also records the album's photo count and the id of its
 * cover photo.
 */
package com.quatelin.mobile.social.facebook;

import com.quatelin.mobile.social.SocialPath;

import java.net.URL;

public class FacebookAlbum extends SocialPath {

    /**
     * A fixed serialVersionUID keeps serialized instances readable after the class is recompiled.
     */
    private static final long serialVersionUID = 8733948556300678392L;

    private int photoCount = 0;
    /**
     * Null when the Facebook record has no cover photo; such an album never matches a cached image
     * and gets no download.
     */
    private String coverPhotoId = null;

    public FacebookAlbum(String pathName, String pathId, URL pathImage,
            int photoCount, String coverPhotoId) {

        super(pathName, pathId, pathImage);

        setPhotoCount(photoCount);
        setCoverPhotoId(coverPhotoId);
    }

    public void setPhotoCount(int photoCount) {
        this.photoCount = photoCount;
    }

    public int getPhotoCount() {
        return photoCount;
    }

    public void setCoverPhotoId(String coverPhotoId) {
        this.coverPhotoId = coverPhotoId;
    }

    public String getCoverPhotoId() {
        return coverPhotoId;
    }
}
