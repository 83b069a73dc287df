/*
 * Lists five kinds of media content: image, audio, video, text and HTML.
 */
package app.update.media

enum class MediaType{
    IMAGE,AUDIO,VIDEO,TEXT,HTML
}
