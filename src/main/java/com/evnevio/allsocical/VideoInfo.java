package com.evnevio.allsocical;

public class VideoInfo {
    private String title;
    private String url;
    public VideoInfo(String title, String url){
        this.title = title;
        this.url = url;
    }
    public String getTitle(){
        return title;
    }
    public String getUrl(){
        return url;
    }
}
