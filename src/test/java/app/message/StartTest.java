/*
 * Runs the MIDlet from its start: the login form, a rejected short account name, a login the
 * server receives, the game screen with GameServer's three NPCs, and a pause and resume that must
 * keep a single game loop.
 */
package app.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartTest {

    @Test
    public void theMidletOpensTheLoginFormAndLogsInAgainstTheStandIn() throws Exception {
        Client.start();
        ComposeForm form = ComposeForm.getInstance();
        // The form is expected as the current screen only if no earlier test has already logged
        // in.
        if (!PlayerSession.getInstance().loggedIn) {
            assertSame(form, Client.current());
        }
        form.openAccountForm("Đăng nhập", (byte) 0);
        Client.type(form, "Tên tài khoản:", "abc");
        Client.type(form, "Mật khẩu:", "matkhau1");
        // abc has 3 characters, below the 6 to 32 the error names, so the form refuses it.
        Client.rejects(form, "Xác định", "Lỗi:Tên tài khoản và mật khẩu có độ dài từ 6 - 32 ký tự");

        Client.type(form, "Tên tài khoản:", "nguoichoi1");
        Client.press(form, "Xác định");
        Client.serverSaid("1001 login [nguoichoi1, matkhau1, 0]");
        Client.waitFor(() -> PlayerSession.getInstance().loggedIn && GameController.getInstance().ready && !ScreenOverlay.getInstance().waiting);
        assertSame(ScreenOverlay.getInstance(), Client.current());
        Client.waitFor(() -> ScreenRouter.getInstance().objects.size() == 3);
        assertEquals("Trưởng thôn", ((Npc) ScreenRouter.getInstance().objects.elementAt(0)).name);

        // a resume after a pause (the window minimised and restored) goes on with the one game loop and screen
        MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).pauseApp();
        MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).startApp();
        Thread.sleep(300);
        assertSame(ScreenOverlay.getInstance(), Client.current());
        // Counts threads with a GameController frame on their stack; exactly one shows the resume
        // started no second loop.
        long loops = Thread.getAllStackTraces().values().stream()
                .filter(stack -> java.util.Arrays.stream(stack).anyMatch(frame -> frame.getClassName().equals("app.message.GameController")))
                .count();
        assertEquals(1, loops);
    }
}
