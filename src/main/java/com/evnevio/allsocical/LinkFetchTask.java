/*
 * Finds download links for one video id by posting to a downloader page, parsing its HTML with
 * jsoup and reading the entries of its download options list. On the UI thread, the result is
 * either reported as no links or narrowed to one HD choice and an optional audio choice, passed to
 * the listener as VideoInfo values. Failures are caught and logged, keeping whatever entries were
 * read before them, so a failed page load ends in onNoLinks rather than in an error.
 */
package com.evnevio.allsocical;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import app.storage.ServerConfig;

public class LinkFetchTask extends AsyncTask<String, Void, ArrayList<ScrapedLink>> {
    private LinkFetchListener listener;
    public LinkFetchTask(LinkFetchListener listener){
        this.listener = listener;
    }

    private ArrayList<ScrapedLink> scrapeLinks(String videoId) {
        ArrayList<ScrapedLink> scrapedLinks = new ArrayList<>();
        try {
            String url = ServerConfig.address("https://fbdownloader.net/download/?url=https://www.facebook.com/watch/?v="+videoId);
            String html = fetchPage(url, "POST");
            // selectFirst gives null when the list is missing, as it is for the empty text
            // fetchPage returns on failure. The resulting exception is caught below, and the list
            // stays empty.
            ArrayList liDiv = org.jsoup.Jsoup.parse(html).selectFirst("ul.remove-style.download-options").select("li");
            // the last two entries are not download links
            for (int j = 0; j < liDiv.size()-2; j++) {
                org.jsoup.nodes.Element link = ((org.jsoup.nodes.Element)liDiv.get(j));
                // Each entry's label is the button text and its URL the href of the first link in
                // the entry that has one. The size text is always empty here.
                scrapedLinks.add(new ScrapedLink(link.selectFirst("a.btn.btn-default.btn-blue").text(),"", link.select("a").attr("href")));

            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return scrapedLinks;
    }

    private String fetchPage(String url, String requestMethod) {
        try {
            URL urlObject = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) urlObject.openConnection();

            // An empty method keeps the connection's default, which is GET.
            if (!requestMethod.isEmpty()){
                connection.setRequestMethod(requestMethod);
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuilder response = new StringBuilder();
            String input;
            while ((input = reader.readLine()) != null) {
                response.append(input);
            }
            reader.close();
            return response.toString();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Requires a non-empty list, which onPostExecute ensures. It picks the first label containing
     * "hd (mirror)" in any case or "HD" in upper case, else the first entry; for labels "SD" then
     * "HD" it returns the second.
     */
    private VideoInfo selectHdLink(ArrayList<ScrapedLink> scrapedLinks) {

        for (int j = 0; j < scrapedLinks.size(); j++) {

            if (scrapedLinks.get(j).getLabel().toLowerCase().contains("hd (mirror)")
            || scrapedLinks.get(j).getLabel().contains("HD")){
                return new VideoInfo(scrapedLinks.get(j).getDownloadUrl(),scrapedLinks.get(j).getSizeText());
            }
        }
        return new VideoInfo(scrapedLinks.get(0).getDownloadUrl(), scrapedLinks.get(0).getSizeText());
    }

    /**
     * Scans from the end, so the last audio or mp3 entry wins. It returns null when none matches,
     * which the dialog treats as no audio option.
     */
    private VideoInfo selectAudioLink(ArrayList<ScrapedLink> scrapedLinks) {

        for (int j = scrapedLinks.size()-1; j >= 0; j--) {
            if (scrapedLinks.get(j).getLabel().toLowerCase().contains("audio")
                    ||scrapedLinks.get(j).getLabel().toLowerCase().contains("mp3")){
                return new VideoInfo(scrapedLinks.get(j).getDownloadUrl(),scrapedLinks.get(j).getSizeText());
            }
        }
        return null;
    }

    private ArrayList<ScrapedLink> loadLinks(String videoId){
        return new ArrayList<>(scrapeLinks(videoId));
    }

    @Override
    protected ArrayList<ScrapedLink> doInBackground(String... params) {
        return loadLinks(params[0]);
    }

    @Override
    public void onPostExecute(ArrayList<ScrapedLink> scrapedLinks){
        if(scrapedLinks==null){
            listener.onNoLinks();
        }
        else if(scrapedLinks.size()==0){
            listener.onNoLinks();
        }
        else{
            listener.onLinksFound(selectHdLink(scrapedLinks), selectAudioLink(scrapedLinks));
        }
    }

    @Override
    public void onPreExecute() {

        listener.onStart();
    }


    public interface LinkFetchListener {
        public void onStart();
        public void onNoLinks();
        public void onLinksFound(VideoInfo hdLink, VideoInfo audioLink);

    }
}
