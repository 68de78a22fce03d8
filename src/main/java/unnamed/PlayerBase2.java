/*
 * Declares a player exposing a controller and a callback that supplies a token and settings.
 */
package unnamed;

public interface PlayerBase2 extends PlayerBase3 {
  PlaybackController2 getController();

  Callback2 getCallback();

  interface Callback2 {
    Object getToken();

    PlaybackSettings getSettings();
  }
}
