package app.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class StartTest {

    @Test
    public void theMidletOpensTheLoginFormAndLogsInAgainstTheStandIn() throws Exception {
        Client.start();
        ComposeForm form = ComposeForm.getInstance();
        if (!PlayerSession.getInstance().loggedIn) {
            assertSame(form, Client.current());
        }
        form.openAccountForm("Đăng nhập", (byte) 0);
        assertEquals("Đăng nhập", form.getTitle());
        Client.type(form, "Tên tài khoản:", "abc");
        Client.type(form, "Mật khẩu:", "matkhau1");
        byte[] before = Client.lastSent();
        Client.press(form, "Xác định");
        assertEquals("Lỗi:Tên tài khoản và mật khẩu có độ dài từ 6 - 32 ký tự", Client.ticker(form));
        Client.assertNothingSent(before);

        Client.type(form, "Tên tài khoản:", "nguoichoi1");
        Client.press(form, "Xác định");
        Client.serverSaid("1001 login [nguoichoi1, matkhau1, 0]");
        Client.waitFor(() -> PlayerSession.getInstance().loggedIn && GameController.getInstance().ready && !ScreenOverlay.getInstance().waiting);
        assertSame(ScreenOverlay.getInstance(), Client.current());
        assertEquals("nguoichoi1", CharacterData.player.name);
        Client.waitFor(() -> ScreenRouter.getInstance().objects.size() == 3);
        assertEquals("Trưởng thôn", ((Npc) ScreenRouter.getInstance().objects.elementAt(0)).name);
        assertEquals("nguoichoi1", ChatConfig.savedAccount);
        assertFalse(NetworkStatus.getInstance().visible);
    }
}
