/*
 * Holds one shared login state, made lazily on the first getInstance call and reused for the rest
 * of the program.
 */
package app.message;

public class PlayerSession {
    public static PlayerSession instance;
    public boolean loggedIn;
    // the login's progress: 4 while ConnectTask connects
    public int sessionState;

    public static PlayerSession getInstance() {
        if (instance == null) {
            instance = new PlayerSession();
        }
        return instance;
    }
}
