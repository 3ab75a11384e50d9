/*
 * Handles info events from a music player by reporting each one as handled, returning true with no
 * other action.
 */
package com.prideto.rts.engine;

import android.media.MediaPlayer;

class MusicInfoListener
  implements MediaPlayer.OnInfoListener
{
  final MusicPlayer owner;

  MusicInfoListener(MusicPlayer musicPlayer)
  {
    this.owner = musicPlayer;
  }

  @Override
  public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra)
  {
    return true;
  }
}
