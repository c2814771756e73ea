/*
 * Starts the game through the MIDlet lifecycle: the first startApp builds a MeshCanvas and starts
 * its loop, later calls only resume, and pause and destroy act on Game's static flags.
 */
import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet {
  public static Main instance;
  private Game game;
  public static int starts = 0;

  protected void startApp() {
    // starts tells a first launch apart from a restart after pauseApp.
    if (starts == 0) {
      new MeshCanvas(this, 0, 0, 0).startLoop();
      starts++;
    } else {
      resume();
    }
  }
  
  protected void pauseApp() {
    if (this.game != null) {
      Game.paused = true;
    }
  }

  protected void destroyApp(boolean unconditional) {
    Game.cleanup(0);
    Game.running = false;
  }

  public void initialize() {
    this.createGame();
  }

  public void createGame() {
    instance = this;
    game = new Game(this);
  }

  public void resume() {
  }

  public void restore() {
    this.resume();
  }
}
