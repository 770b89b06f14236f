/*
 * Handles interstitial ad events for an InterstitialHelper. Closing the ad drops the ad reference
 * and, if a context is stored and playIfPaused is set, resets the ad state. It then either sends
 * the pending item to AudioService with the play-if-paused action or clears pendingPlay. A failed
 * load hides progress, drops the ad and notifies the helper; a successful load only hides
 * progress.
 */
package com.mivorio.dev542436.app509354;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.AdListener;

final class InterstitialAdListener extends AdListener {
   private final InterstitialHelper helper;

   InterstitialAdListener(InterstitialHelper helper){
      super();
      this.helper=helper;
   }

   /**
    * @see com.google.android.gms.ads.AdListener#onAdClosed()
    */
   @Override
   public final void onAdClosed(){
      helper.interstitialAd=null;

      Context ctx=InterstitialHelperBase.appContext;
      if(ctx!=null&&InterstitialHelperBase.playIfPaused){
         InterstitialHelperBase.resetAdState(ctx);
         if(InterstitialHelperBase.pendingItem!=null){
            Intent svc=new Intent("com.mivorio.dev542436.app509354.audio.action.PLAY_IF_PAUSED",null,ctx,AudioService.class);
            svc.putExtra("com.mivorio.dev542436.app509354.extra.AUDIO_ITEM",InterstitialHelperBase.pendingItem);
            ctx.startService(svc);
            // pendingItem is cleared after the intent is sent, so a later close cannot send it
            // again.
            InterstitialHelperBase.pendingItem=null;
         }
         else
            InterstitialHelperBase.pendingPlay=false;
      }
      // The stored context is released on every close, even when playIfPaused was false.
      InterstitialHelperBase.appContext=null;

      helper.onAdDismissed();
   }

   /**
    * @see com.google.android.gms.ads.AdListener#onAdFailedToLoad(int)
    */
   @Override
   public final void onAdFailedToLoad(int errorCode){
      String msg="onAdFailedToLoad "+errorCode;
      helper.hideProgress();
      helper.interstitialAd=null;
      helper.onLoadFailed();
   }

   /**
    * @see com.google.android.gms.ads.AdListener#onAdLoaded()
    */
   @Override
   public final void onAdLoaded(){
      helper.hideProgress();
   }
}
