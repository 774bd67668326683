import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// Class GMidlet
public class GMidlet extends MIDlet {

    static GMidlet instance = null;

    static GameCanvas canvas = null;


    // version
    public static String version = "0.0.0";


    /**
     * Loads the string table before anything reads it; a missing or malformed resource is only
     * logged, leaving entries null.
     */
    public GMidlet() {

		try {
		    // load string table
            StringTable.load("/lng");
        } 
	    catch (IOException  e) {
            e.printStackTrace();
		}
		

        // get version
        version = getAppProperty("MIDlet-Version");
        // Falls back when the descriptor has no MIDlet-Version attribute.
        if (version == null) version = "1.0.0";
        
    } 


    // MIDlet
    public final void startApp () {
        // The first start creates the canvas and its thread; later starts after a pause reuse them
        // and only restart.
        if (instance == null) {
            instance = this;
            canvas = new GameCanvas();
        
            Display display = Display.getDisplay(this);
            display.setCurrent(canvas);

            (new Thread(canvas)).start();
        } else {
            // Setting the canvas that is already current makes the host hide it again after
            // showing it, which would pause the game that this start resumes.
            if (Display.getDisplay(this).getCurrent() != canvas) {
                Display.getDisplay(this).setCurrent(canvas);
            }

            canvas.resumeGame();
        }
    } 
  

    public final void pauseApp () {
        if (!canvas.paused) {
            canvas.pauseGame();
        }
    } 


    public final void destroyApp (boolean unconditional) {
        // Assumes startApp ran first, since canvas is dereferenced without a null check.
        canvas.destroy();
        instance = null;
        canvas = null;
        notifyDestroyed();
    }


}
