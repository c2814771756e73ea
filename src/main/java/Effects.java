import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/** Sound effects: each channel plays one sound resource at a time. */
public final class Effects {
  private static Player[] players = new Player[8];

  /**
   * channel is 0 to 7. The channel's earlier player is closed first, so each channel plays only
   * one sound at a time.
   */
  public static void play(int channel, int sound) {
    try {
      if (players[channel] != null) {
        players[channel].close();
      }
      players[channel] = Manager.createPlayer(new ByteArrayInputStream(Game.loadResource(sound)), "audio/x-wav");
      players[channel].start();
    } catch (Exception e) {
      // a sound that the phone cannot play stays silent
    }
  }
}
