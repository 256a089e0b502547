/*
 * Drives the account forms of ComposeForm through the Client test helpers. Each test opens a form
 * by mode (0 login, 1 register, 2 phone binding, 3 password recovery, 4 password change, 19 role
 * name), fills its text fields and chooses a command. It then checks either the request line and
 * reply that follow, or the error that stops the request. loggedIn resets the account to
 * nguoichoi1/matkhau1 before every test. Requests that should reach the server are chosen with
 * pressHeld, so the wait mark can be checked before the answer comes.
 */
package app.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.Test;

public class AccountTest {
    /**
     * Static so that the lambdas and static helpers below can reach it; set anew before each test.
     */
    static ScreenOverlay overlay;

    @Before
    public void loggedIn() throws Exception {
        Client.login();
        overlay = ScreenOverlay.getInstance();
        // Called after Client.login, so these values are the ones every test starts from.
        account();
    }

    public void account() {
        AccountSession.getInstance().account = "nguoichoi1";
        AccountSession.getInstance().password = "matkhau1";
        ChatConfig.savedAccount = "nguoichoi1";
        ChatConfig.savedPassword = "matkhau1";
        // Tests that need a relogin set it back to true themselves.
        GameState.getInstance().pendingRelogin = false;
    }

    static ComposeForm open(int mode, String... values) {
        ComposeForm form = ComposeForm.getInstance();
        // Mode 19 is opened through showScreen rather than openAccountForm.
        if (mode == 19) {
            form.showScreen((byte) 19);
        } else {
            form.openAccountForm("Tài khoản", (byte) mode);
        }
        // i walks the form's items and v the values, skipping items that are not text fields. More
        // values than text fields run i past the end, where Form.get throws
        // IndexOutOfBoundsException.
        for (int i = 0, v = 0; v < values.length; i++) {
            if (form.get(i) instanceof TextField) {
                ((TextField) form.get(i)).setString(values[v++]);
            }
        }
        return form;
    }

    // chooses the command while the packets are held in SaveStorage's queue: the wait mark shows before any answer
    static void pressHeld(ComposeForm form, String label) throws Exception {
        // queue is private and static, hence setAccessible and get(null).
        Field queue = SaveStorage.class.getDeclaredField("queue");
        queue.setAccessible(true);
        // While this monitor is held, neither SaveStorage.next nor SaveStorage.save on another
        // thread can pass, so the socket's writer sends nothing until the block ends.
        synchronized (queue.get(null)) {
            Client.press(form, label);
            assertTrue(overlay.waiting);
        }
        Client.shows(overlay);
    }

    // as at the start or after a lost connection: the login form opens a new connection
    static void loggedOut() {
        ServerConnection connection = ServerConnection.getInstance();
        connection.closeConnection(connection.connection);
        PlayerSession.getInstance().loggedIn = false;
        GameController.getInstance().ready = false;
    }

    @Test
    public void logInFromTheFormPrefilledWithTheSavedAccount() throws Exception {
        loggedOut();
        // With the session empty, the form can only take its prefilled values from GameState's
        // saved account.
        AccountSession.getInstance().account = null;
        AccountSession.getInstance().password = null;
        GameState.getInstance().savedAccount = "nguoichoi1";
        GameState.getInstance().savedPassword = "matkhau1";
        ComposeForm form = open(0);
        assertEquals("nguoichoi1", Client.field(form, "Tên tài khoản:").getString());
        assertEquals("matkhau1", Client.field(form, "Mật khẩu:").getString());
        // Cleared before pressing, so the asserts below prove that the command saves them again.
        GameState.getInstance().savedAccount = null;
        GameState.getInstance().savedPassword = null;
        Client.press(form, "Xác định");
        assertEquals("nguoichoi1", GameState.getInstance().savedAccount);
        assertEquals("matkhau1", GameState.getInstance().savedPassword);
        assertEquals("nguoichoi1", AccountSession.getInstance().account);
        assertEquals("matkhau1", AccountSession.getInstance().password);
        // The login line ends in 0 when sent from the login form; after a relogin the tests expect
        // 2.
        Client.serverSaid("1001 login [nguoichoi1, matkhau1, 0]");
        Client.waitFor(() -> PlayerSession.getInstance().loggedIn && !overlay.waiting && Client.current() == overlay);
    }

    @Test
    public void register() throws Exception {
        pressHeld(open(1, "taikhoan2", "matkhau2", "matkhau2"), "Xác định");
        Client.answered("1002 register [2, taikhoan2, matkhau2, null]", "Đăng ký thành công");
    }

    @Test
    public void bindPhoneThenLogInAgain() throws Exception {
        // With a relogin pending, a successful binding is followed by a login line ending in 2.
        GameState.getInstance().pendingRelogin = true;
        pressHeld(open(2, "nguoichoi1", "matkhau1", "09123456789", "09123456789"), "Xác định");
        Client.answered("1003 bindPhone [nguoichoi1, matkhau1, 09123456789]", "Đã liên kết số điện thoại");
        Client.serverSaid("1001 login [nguoichoi1, matkhau1, 2]");
        Client.waitFor(() -> !overlay.waiting);
    }

    @Test
    public void recoverPassword() throws Exception {
        pressHeld(open(3, "nguoichoi1"), "Xác định");
        Client.answered("1004 recoverPassword [nguoichoi1]", "Mật khẩu đã được gửi đến điện thoại của bạn");
    }

    @Test
    public void changePassword() throws Exception {
        pressHeld(open(4, "nguoichoi1", "matkhau1", "matkhau3", "matkhau3"), "Xác định");
        Client.answered("1005 changePassword [nguoichoi1, matkhau1, matkhau3]", "Đã đổi mật khẩu");
    }

    @Test
    public void backOnTheLoginFormLogsIn() throws Exception {
        loggedOut();
        // Back on the login form still logs in, with the account that loggedIn set.
        Client.press(open(0), "Trở về");
        Client.serverSaid("1001 login [nguoichoi1, matkhau1, 0]");
        Client.waitFor(() -> PlayerSession.getInstance().loggedIn && !overlay.waiting && Client.current() == overlay);
    }

    @Test
    public void backWithAPendingReloginLogsInAgain() throws Exception {
        GameState.getInstance().pendingRelogin = true;
        // Nothing is filled in: only the back command is tested.
        pressHeld(open(3), "Trở về");
        // Back leaves loginState at 0 before the relogin.
        assertEquals(0, AccountSession.getInstance().loginState);
        Client.serverSaid("1001 login [nguoichoi1, matkhau1, 2]");
        Client.waitFor(() -> !overlay.waiting);
    }

    @Test
    public void roleName() throws Exception {
        // Cleared first, so the assert proves that the form stored the typed name.
        AccountSession.getInstance().roleName = null;
        pressHeld(open(19, "Rongvang"), "Xác định");
        assertEquals("Rongvang", AccountSession.getInstance().roleName);
        Client.answered("1006 roleName [Rongvang]", "Đã tạo nhân vật");
    }

    static void rejected(String error, int mode, String... values) throws Exception {
        // Every expected error is prefixed with "Lỗi:", and the command is always Xác định.
        Client.rejects(open(mode, values), "Xác định", "Lỗi:" + error);
    }

    @Test
    public void accountFormsShowTheirErrorsAndSendNothing() throws Exception {
        // Whether a message ends with "!" depends on the form. Space errors carry it in every mode
        // but 2, and character errors in modes 0, 1 and 4. Length and mismatch errors never carry
        // it, and mode 3 has its own length message.
        String spaces = "Tài khoản hoặc mật khẩu không thể chứa dấu cách", length = "Tên tài khoản và mật khẩu có độ dài từ 6 - 32 ký tự";
        String account = "Tài khoản chỉ có thể bao gồm các chữ cái và số", password = "Mật khẩu chỉ có thể bao gồm các chữ cái và số";
        String differ = "Các mật khẩu là khác nhau!", phone = "Số điện thoại di động không chính xác";
        rejected(spaces + "!", 0, "nguoi choi1", "matkhau1");
        rejected(account + "!", 0, "nguoichoi_1", "matkhau1");
        rejected(password + "!", 0, "nguoichoi1", "mậtkhẩu1");
        rejected(spaces + "!", 1, "taikhoan2", "mat\u3000khau2", "mat\u3000khau2");
        // taik2 has 5 characters, one under the minimum of 6.
        rejected(length, 1, "taik2", "matkhau2", "matkhau2");
        rejected(account + "!", 1, "tai#khoan2", "matkhau2", "matkhau2");
        rejected(password + "!", 1, "taikhoan2", "matkhau2", "matkhau-2");
        rejected(differ, 1, "taikhoan2", "matkhau2", "matkhau3");
        rejected(spaces, 2, "nguoichoi1", "matkhau 1", "09123456789", "09123456789");
        rejected(length, 2, "nguoichoi1", "mk1", "09123456789", "09123456789");
        rejected(account, 2, "nguoichoi.1", "matkhau1", "09123456789", "09123456789");
        rejected(password, 2, "nguoichoi1", "matkhau_1", "09123456789", "09123456789");
        // matkhau9 is not the password that loggedIn gave the account, so the form refuses it and
        // sends nothing.
        rejected("Sai mật khẩu", 2, "nguoichoi1", "matkhau9", "09123456789", "09123456789");
        // The 11-digit 09123456789 passes in the other tests; 10 digits and a + prefix are
        // refused.
        rejected(phone, 2, "nguoichoi1", "matkhau1", "0912345678", "0912345678");
        rejected(phone, 2, "nguoichoi1", "matkhau1", "+8491234567", "+8491234567");
        rejected("Số điện thoại di động là khác nhau", 2, "nguoichoi1", "matkhau1", "09123456789", "09123456780");
        rejected(spaces + "!", 3, "nguoi choi1");
        rejected("Tài khoản có độ dài từ 6 - 32 ký tự", 3, "nguoi");
        rejected(account, 3, "nguoichoi@1");
        rejected(spaces + "!", 4, "nguoichoi1", "matkhau1", "matkhau 3", "matkhau 3");
        rejected(length, 4, "nguoichoi1", "matkhau1", "mk3", "mk3");
        rejected(account + "!", 4, "nguoichoi*1", "matkhau1", "matkhau3", "matkhau3");
        rejected(password + "!", 4, "nguoichoi1", "matkhau-1", "matkhau3", "matkhau3");
        rejected("Sai mật khẩu!", 4, "nguoichoi1", "matkhau9", "matkhau3", "matkhau3");
        rejected(password + "!", 4, "nguoichoi1", "matkhau1", "matkhau_3", "matkhau_3");
        rejected(differ, 4, "nguoichoi1", "matkhau1", "matkhau3", "matkhau4");
    }

    @Test
    public void roleNameShowsItsErrorsAndSendsNothing() throws Exception {
        rejected("Tên không được chứa dấu cách!", 19, "Rong vang");
        // One character is too short for a name.
        rejected("Tên phải lớn hơn 2 ký tự!", 19, "R");
        // With loginMode set to 1, the test expects the player's current name to be refused as
        // taken.
        ServerConfig.loginMode = 1;
        rejected("Tên này đã được sử dụng!", 19, CharacterData.player.name);
    }
}
