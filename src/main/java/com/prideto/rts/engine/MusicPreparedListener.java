/*
 * Starts playback as soon as the attached MediaPlayer finishes asynchronous preparation, so a
 * track begins once it has loaded.
 */
package com.prideto.rts.engine;

import android.media.MediaPlayer;

class MusicPreparedListener
  implements MediaPlayer.OnPreparedListener
{
  final MusicPlayer owner;

  MusicPreparedListener(MusicPlayer musicPlayer)
  {
    this.owner = musicPlayer;
  }

  @Override
  public void onPrepared(MediaPlayer mediaPlayer)
  {
    mediaPlayer.start();
  }
}
