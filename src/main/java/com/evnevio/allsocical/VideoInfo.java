/*
 * Holds a download URL with its size label; both are set once in the constructor and only read
 * afterwards.
 */
package com.evnevio.allsocical;

public class VideoInfo {
    private String downloadUrl;
    private String sizeText;
    public VideoInfo(String downloadUrl, String sizeText){
        this.downloadUrl = downloadUrl;
        this.sizeText = sizeText;
    }
    public String getDownloadUrl(){
        return downloadUrl;
    }
    public String getSizeText(){
        return sizeText;
    }
}
