package com.mivorio.dev542436.app509354;

final class Radio127521DownloadCallback implements TrackLoadListener {
    private final Radio127521 radio;
    private final AudioItem item;

    Radio127521DownloadCallback(Radio127521 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    public final void onTrackLoaded(ShoutcastInfo info) {
        radio.showTrackInfo(item, info);
    }

    public final void onError(String html, int code) {
        String message = "onError: " + code + " for: " + html;
        // Only codes -3 and -1 keep the returned HTML in lastHtml; every code then shows the info
        // without stream data, as for a URL that failed before.
        switch (code) {
            case AsyncLoader.ERROR_HTTP:
            case AsyncLoader.ERROR_NOT_SHOUTCAST:
                radio.lastHtml = html;
                break;
        }
        radio.showTrackInfo(item, ShoutcastInfo.empty());
    }
}
