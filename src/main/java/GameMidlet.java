// SKELETON: replace with the real class (issue 3)
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Displayable;
public class GameMidlet extends msg.gcconnect.GCMIDlet {
    public boolean animateProgress;
    public Displayable returnDisplayable;
    public static boolean signedIn;
    protected void startApp() { }
    protected void pauseApp() { }
    public void destroyApp(boolean unconditional) { }
    public Vector getLeaderboard(int id, int maxResults, int flags, int a, int b) { return null; }
    public Hashtable getUserStats(int id) { return null; }
    public void registerUser(String name, String phone) { }
    public void rateGame(short rating, String comment) { }
    public void recommendGame() { }
    public void openExtraMenu() { }
    public void startGame() { }
}
