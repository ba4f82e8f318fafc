/*
 * Serializable value holding a remote path's name, id and image URL, plus a retrieved flag that
 * callers set and query; every field starts as null or false.
 */
package com.quatelin.mobile.social;

import java.io.Serializable;
import java.net.URL;

public class SocialPath implements Serializable {
    
    /**
     * A fixed serial version id keeps earlier serialized instances readable after compatible
     * changes to the class.
     */
    private static final long serialVersionUID = 1264919861407777915L;

    private String pathName = null;
    
    private URL pathImage = null;
    
    private String pathId = null;
    
    /**
     * Neither constructor sets this flag, so it stays false until setRetrieved is called.
     */
    private boolean retrieved = false;
    
    public SocialPath () {
        
    }
    
    public SocialPath (String pathName, String pathId, URL pathImage)  {
        setPathName (pathName);
        setPathId (pathId);
        setPathImage (pathImage);
    }
    
    public String getPathName() {
        return pathName;
    }

    public void setPathName(String pathName) {
        this.pathName = pathName;
    }

    public String getPathId() {
        return pathId;
    }

    public void setPathId(String pathId) {
        this.pathId = pathId;
    }
    
    public URL getPathImage() {
        return pathImage;
    }

    public void setPathImage(URL pathImage) {
        this.pathImage = pathImage;
    }
    
    public void setRetrieved (boolean val) {
        this.retrieved = val;
    }
    
    public boolean hasRetrieved () {
        return this.retrieved;
    }
}
