/*
 * Refreshes the position shown by Radio127546 and, while the service plays, reposts
 * progressUpdater one second later, forming a polling loop. With a seek bar, both the bar and the
 * time text are set. Without one, only the text is set and the post goes through timeCurrent. A
 * position of -1 shows 0:00.
 */
package com.mivorio.dev542436.app509354;

final class AltProgressUpdateRunnable
  implements Runnable
{

  @Override
public void run()
  {
    if(outerThis.audioService == null)
      return;
    if(outerThis.seekBar != null)
    {
      int position = outerThis.audioService.getPosition();
      if(position != -1)
      {
    	  outerThis.seekBar.setProgress(position);
    	  outerThis.setTimeText(TimeFormatter.format(position));
      } else
      {
    	  // The bar is still given -1 on this path; only the text falls back to 0:00.
    	  outerThis.seekBar.setProgress(position);
    	  outerThis.setTimeText("0:00");
      }
      // Once the service stops playing, nothing reposts, so the loop ends until something posts
      // the runnable again.
      if(outerThis.audioService.isPlaying())
    	  outerThis.seekBar.postDelayed(outerThis.progressUpdater, 1000L);
    } else
    {
      int position = outerThis.audioService.getPosition();
      if(position != -1)
    	  outerThis.setTimeText(TimeFormatter.format(position));
      else
    	  outerThis.setTimeText("0:00");
      if(outerThis.audioService.isPlaying())
    	  outerThis.timeCurrent.postDelayed(outerThis.progressUpdater, 1000L);
    }
  }

  AltProgressUpdateRunnable(Radio127546 radio127546)
  {
    outerThis = radio127546;
  }

  final Radio127546 outerThis;
}
