package com.evnevio.allsocical;

/**
 * One downloaded .mp4 or .mp3 file with its metadata. Items sort by title.
 */
public class VideoItem implements Comparable<VideoItem> {
    public enum MediaType {
        VIDEO, AUDIO
    }

    private String title;
    private String rate;
    private String date;
    private String duration;
    private String type;
    private String size;
    private long length;
    private String path;
    private String thumbnail;
    private MediaType mediaType;

    public VideoItem(String title, String rate, String date, String duration, String type, String size,
                     long length, String path, String thumbnail, MediaType mediaType) {
        this.title = title;
        this.rate = rate;
        this.date = date;
        // Kept as text: milliseconds, or "" when unknown.
        this.duration = duration == null ? "" : duration;
        // The mime type read from the file; "ads" marks an ad row.
        this.type = type == null ? "" : type;
        this.size = size;
        this.length = length;
        this.path = path;
        this.thumbnail = thumbnail;
        this.mediaType = mediaType;
    }

    public String getPath() {
        return path;
    }

    public String getType() {
        return type;
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    public String getDuration() {
        return duration;
    }

    @Override
    public int compareTo(VideoItem other) {
        return title.compareTo(other.title);
    }
}
