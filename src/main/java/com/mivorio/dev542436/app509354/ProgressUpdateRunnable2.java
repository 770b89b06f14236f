/*
 * Refreshes the position shown by Radio127545 and, while the service plays, reposts
 * positionUpdater one second later, forming a polling loop. With a seek bar, both the bar and the
 * time text are set. Without one, only the text is set and the post goes through timeText. A
 * position of -1 shows 0:00.
 */
package com.mivorio.dev542436.app509354;

final class ProgressUpdateRunnable2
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
      // Once playback stops, nothing reposts, so updates end until the runnable is posted again.
      if(outerThis.audioService.isPlaying())
    	  outerThis.seekBar.postDelayed(outerThis.positionUpdater, 1000L);
    } else
    {
      int position = outerThis.audioService.getPosition();
      if(position != -1)
    	  outerThis.setTimeText(TimeFormatter.format(position));
      else
    	  outerThis.setTimeText("0:00");
      if(outerThis.audioService.isPlaying())
    	  outerThis.timeText.postDelayed(outerThis.positionUpdater, 1000L);
    }
  }

  ProgressUpdateRunnable2(Radio127545 radio127545)
  {
    outerThis = radio127545;
  }

  final Radio127545 outerThis;
}
