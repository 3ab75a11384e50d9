/*
 * Plays looping background tracks from the app's assets, cross-fading between two MediaPlayer
 * instances. init must run first; with audio disabled no players are created and update returns at
 * once. update is called each tick with elapsed time. It picks a track when nothing is playing or
 * after more than 2200 units of elapsed time, loads it asynchronously into the idle player, swaps
 * the two players' roles and moves volume from the outgoing player to the incoming one. playing
 * and nextPlaying record which players hold a track, and pause, resume and reset act only on
 * those.
 */
package com.prideto.rts.engine;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

public class MusicPlayer
{
  Context context;
  MediaPlayer player;
  MediaPlayer nextPlayer;
  float elapsed;
  boolean fadingIn;
  float fadeLevel;
  float fadeTimer;
  String track;
  boolean needsTrack;
  boolean playing;
  boolean nextPlaying;

  public float getVolume()
  {
    return Game.getInstance().settings.musicVolume;
  }

  public boolean canPlay()
  {
    return (!Game.audioDisabled) && (getVolume() > 0.01F);
  }

  public void init(Context context)
  {
    this.context = context;
    if (!Game.audioDisabled)
    {
      MusicType.load();
      this.player = new MediaPlayer();
      this.nextPlayer = new MediaPlayer();
    }
  }

  /**
   * Forgetting the track and setting needsTrack makes the next update pick from the starting type
   * again.
   */
  public void reset()
  {
    if (this.playing)
      this.player.stop();
    if (this.nextPlaying)
      this.nextPlayer.stop();
    this.track = null;
    this.needsTrack = true;
    this.playing = false;
    this.nextPlaying = false;
  }

  public String pickTrack(MusicType musicType)
  {
    return pickTrack(musicType, musicType);
  }

  public String pickTrack(MusicType first, MusicType second)
  {
    // The draw is compared against first's track count, so the chance of keeping first grows with
    // its share of the combined tracks; then one track of the chosen type is drawn.
    if (MathUtil.randomInt(first.getTracks().length + second.getTracks().length) >= first.getTracks().length)
      first = second;
    String[] tracks = first.getTracks();
    return first.getFolder() + "/" + tracks[MathUtil.randomInt(tracks.length)];
  }

  public void update(float delta)
  {
    if (Game.audioDisabled)
      return;
    // While volume is too low, playback pauses and elapsed time does not advance.
    if (!canPlay())
    {
      if (this.playing && this.player.isPlaying())
        pause();
      return;
    }
    this.elapsed += delta;
    boolean switchTrack = !this.playing;
    if (this.elapsed > 2200.0F)
    {
      this.elapsed = 0.0F;
      switchTrack = true;
    }
    if (switchTrack)
    {
      String nextTrack;
      // The first track after a reset comes only from starting; later picks mix buildup and
      // starting.
      if (this.needsTrack)
        nextTrack = pickTrack(MusicType.starting);
      else
        nextTrack = pickTrack(MusicType.buildup, MusicType.starting);
      // If the same track is picked again, nothing changes and the current track keeps playing
      // until the next interval.
      if (!nextTrack.equals(this.track))
      {
        this.track = nextTrack;
        this.needsTrack = false;
        AssetFileDescriptor descriptor;
        try
        {
          descriptor = this.context.getAssets().openFd(nextTrack);
        }
        catch (IOException e)
        {
          throw new RuntimeException(e);
        }
        try
        {
          // swap players so the old track can fade out while the new one fades in
          MediaPlayer previous = this.player;
          this.player = this.nextPlayer;
          this.nextPlayer = previous;
          this.player.reset();
          this.player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
          this.player.setLooping(true);
          // The new player starts silent; the fade below raises its volume.
          this.player.setVolume(0.0F, 0.0F);
          this.player.setOnInfoListener(new MusicInfoListener(this));
          this.player.setOnPreparedListener(new MusicPreparedListener(this));
          // Preparation finishes later, and MusicPreparedListener starts playback then.
          this.player.prepareAsync();
          // The swapped-out player is only marked as still sounding if a track was already
          // playing, so the first track has nothing to fade out.
          if (this.playing)
            this.nextPlaying = true;
          this.fadingIn = true;
          this.fadeLevel = 1.0F;
          descriptor.close();
        }
        catch (Exception e)
        {
          throw new RuntimeException(e);
        }
        this.playing = true;
      }
    }
    if (this.fadingIn)
    {
      // fadeLevel falls by 0.006 per unit of delta, reaching 0 after about 167 units. The old
      // player scales with fadeLevel and the new one with its complement; for example, at level
      // 0.4 and volume 0.5, old is 0.2 and new is 0.3.
      this.fadeLevel -= 0.006F * delta;
      float oldVolume = this.fadeLevel * getVolume();
      float newVolume = (1.0F - this.fadeLevel) * getVolume();
      if (this.fadeLevel <= 0.0F)
      {
        this.fadingIn = false;
        // When the fade ends, the outgoing player is stopped and the incoming one is set to full
        // volume.
        if (this.nextPlaying)
          this.nextPlayer.stop();
        this.nextPlaying = false;
        if (this.playing)
          this.player.setVolume(getVolume(), getVolume());
      }
      else
      {
        this.fadeTimer += delta;
        // Volumes are pushed to the players only once more than 10 units of delta have built up,
        // not every tick.
        if (this.fadeTimer > 10.0F)
        {
          this.fadeTimer = 0.0F;
          if (this.nextPlaying)
            this.nextPlayer.setVolume(oldVolume, oldVolume);
          if (this.playing)
            this.player.setVolume(newVolume, newVolume);
        }
      }
    }
  }

  public void pause()
  {
    Log.v("RustedWarfare", "Music:pause()");
    if (this.playing)
      this.player.pause();
    if (this.nextPlaying)
      this.nextPlayer.pause();
  }

  public void resume()
  {
    if (this.playing)
    {
      this.player.start();
      // Full volume is restored only when no fade is running, since a running fade sets volumes
      // itself.
      if (!this.fadingIn)
        this.player.setVolume(getVolume(), getVolume());
    }
    if (this.nextPlaying)
      this.nextPlayer.start();
  }
}
