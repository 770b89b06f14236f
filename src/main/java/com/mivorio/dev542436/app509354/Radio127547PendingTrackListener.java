/*
 * Receives the outcome of a track load for one audio item and shows that item's info in either
 * case. On success, onTrackLoaded passes the loaded ShoutcastInfo to Radio127547.showTrackInfo. On
 * failure, onError passes ShoutcastInfo.empty() instead, after recording the stream URL for some
 * statuses.
 */
package com.mivorio.dev542436.app509354;

final class Radio127547PendingTrackListener implements TrackLoadListener
{        
        final Radio127547 radio;
        /**
         * This is the item whose info is shown; both callbacks use it.
         */
        final AudioItem item;
        
        Radio127547PendingTrackListener(final Radio127547 itemRadio, final AudioItem item)
        {
                this.radio = itemRadio;
                this.item = item;
        }
        
        @Override
        public final void onTrackLoaded(ShoutcastInfo shoutcastInfo)
        {
                Radio127547.showTrackInfo(radio, item, shoutcastInfo);
        }

        @Override
        public final void onError(String streamUrl, int status) 
        { 
                @SuppressWarnings("unused")
                String msg="onError: "+status+" for: "+streamUrl;
                
                // Only statuses -3 and -1 store the stream URL in lastHtml. Every status then shows
                // the info without stream data, as for a URL that failed before.
                switch(status)
                { 
                        // Both error constants fall through to one body that stores streamUrl in
                        // radio.lastHtml.
                        case AsyncLoader.ERROR_HTTP: 
                        case AsyncLoader.ERROR_NOT_SHOUTCAST: 
                        {
                                this.radio.lastHtml = streamUrl;
                        }
                        break; 
			           
                        // For any other status, lastHtml keeps its previous value.
                        default: 
                        { 
                                break; 
                        } 
                } 
                Radio127547.showTrackInfo(radio, item, ShoutcastInfo.empty());
        }
        
}
