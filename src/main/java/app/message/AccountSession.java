package app.message;

/**
 * The account being logged in: what the account form entered and how far the login has got.
 */
public class AccountSession {
    public static AccountSession instance;
    public String account = "";
    public String password = "";
    public String roleName;
    // 3: the account form is done and the game loop logs in
    public int loginState;
    public int nameState;

    public static AccountSession getInstance() {
        if (instance == null) {
            instance = new AccountSession();
        }
        return instance;
    }

    public void resetInput() {
        this.loginState = 0;
    }

    public void submitRoleName() {
        ScreenOverlay.getInstance().setWaiting(true);
        PacketSender.getInstance().sendRoleName(this.roleName);
    }
}
