/*
 * Tests the forum, GM, shop-name, top-up, subject and report screens of the shared compose form.
 * Each successful case types into labelled fields, presses the command and waits through
 * Client.answered for the server line and the resulting overlay message. Cases that only change
 * client state check GameState, ClientSession and ScreenManager instead, and assertNothingSent
 * confirms that no packet left. The last test feeds each screen empty input and checks the error
 * ticker it shows.
 */
package app.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.ChoiceGroup;

import org.junit.Before;
import org.junit.Test;

// forum post and reply, GM help and reply, shop name, top-ups, subject form
public class FormsTest {

    @Before
    public void loggedInOnTheGameScreen() throws Exception {
        // boardId 7 is the value that ends each forum post line. Closing the menu first leaves the
        // game screen as the one that answers.
        Client.login();
        ClientSession.getInstance().closeMenu();
        GameState.getInstance().boardId = 7;
    }

    @Test
    public void forumPostReachesTheStandIn() throws Exception {
        ComposeForm form = ComposeForm.getInstance();
        form.openArticle();
        Client.type(form, "Tiêu đề (2 - 32 ký tự)", "Hỏi đáp");
        Client.type(form, "Nội dung (tối đa 5000 ký tự)", "Xin chào");
        Client.press(form, "Gửi");
        // A new article goes out with post id 0, followed by title, content and board.
        Client.answered("4005 post [0, Hỏi đáp, Xin chào, 7]", "Đã đăng bài");
    }

    @Test
    public void forumReplyKeepsTheSubjectAndDismissesTheOpenPopup() throws Exception {
        // A popup is opened first so the test can confirm that sending a reply clears it.
        PopupManager.getInstance().showPopup((byte) 7);
        ComposeForm form = ComposeForm.getInstance();
        form.openReply("1234", "nguoichoi2", "Hỏi đáp");
        // A reply has only the content field. The subject comes from the openReply arguments and
        // is sent with reply id 1234.
        assertEquals(1, form.size());
        Client.type(form, "Nội dung (tối đa 5000 ký tự)", "Cảm ơn");
        Client.press(form, "Gửi");
        Client.answered("4005 post [1234, Hỏi đáp, Cảm ơn, 7]", "Đã đăng bài");
        assertNull(ScreenOverlay.getInstance().pendingPopup);
    }

    @Test
    public void gmHelpRequestSendsTheChosenTopic() throws Exception {
        ComposeForm form = Client.open(-70);
        ChoiceGroup topics = (ChoiceGroup) form.get(0);
        // The topic list is filled from ServerConfig.gmCategories in the same order. Choosing
        // index 2 sends topic 3.
        assertEquals(ServerConfig.gmCategories.length, topics.size());
        assertEquals(ServerConfig.gmCategories[2], topics.getString(2));
        topics.setSelectedIndex(2, true);
        Client.type(form, "", "Mất đồ");
        Client.press(form, "Gửi");
        Client.answered("4006 gmRequest [3, Mất đồ]", "GM đã nhận yêu cầu");
    }

    @Test
    public void gmReplyGoesToTheNamedPlayer() throws Exception {
        ComposeForm form = ComposeForm.getInstance();
        form.openGmReply("nguoichoi2");
        // The padded reply text arrives trimmed, as "Đã xử lý".
        Client.type(form, "", " Đã xử lý ");
        Client.press(form, "Gửi");
        Client.answered("4007 gmReply [nguoichoi2, Đã xử lý]", "Đã gửi trả lời");
    }

    @Test
    public void shopNameIsStoredAndShownNextTime() throws Exception {
        // shopName starts as null so the stored value can only come from this submission. The
        // trimmed name is kept and prefilled when screen -101 opens again.
        ClientSession.getInstance().shopName = null;
        ComposeForm form = Client.open(-101);
        Client.type(form, "Tên cửa hàng: ", " Tiệm Rồng ");
        Client.press(form, "Xác định");
        assertEquals("Tiệm Rồng", ClientSession.getInstance().shopName);
        Client.gameScreenShows();
        assertEquals("Tiệm Rồng", Client.field(Client.open(-101), "Tên cửa hàng: ").getString());
    }

    @Test
    public void topUpForAnotherPlayerOpensScreenMinus24() throws Exception {
        // State 0 is set first so the later checks of state 3 and mode 4 show the change made by
        // confirming the top-up.
        ScreenManager.getInstance().setState((byte) 0);
        ComposeForm form = Client.open(-23);
        // The target name is trimmed and kept in GameState, and screen -24 opens without sending
        // anything.
        Client.type(form, "Tên nhân vật", " nguoichoi2 ");
        byte[] before = Client.lastSent();
        Client.press(form, "Xác định");
        Client.assertNothingSent(before);
        assertEquals("nguoichoi2", GameState.getInstance().topUpTarget);
        assertEquals(-24, ClientSession.getInstance().getScreenId());
        assertEquals(3, ScreenManager.getInstance().state);
        assertEquals(4, ScreenManager.getInstance().mode);
        Client.gameScreenShows();
    }

    @Test
    public void cardTopUpOpensTheConfirmation() throws Exception {
        ScreenManager.getInstance().setState((byte) 0);
        // Serial and code are stored in GameState, and the confirmation screen -20 opens without
        // sending a packet.
        ComposeForm form = Client.open(-19);
        Client.type(form, "Số serial:", "10001234");
        Client.type(form, "Mã thẻ:", "99998888");
        byte[] before = Client.lastSent();
        Client.press(form, "Xác định");
        Client.assertNothingSent(before);
        assertEquals("10001234", GameState.getInstance().cardSerial);
        assertEquals("99998888", GameState.getInstance().cardCode);
        assertEquals(-20, ClientSession.getInstance().getScreenId());
        assertEquals("Xác nhận nạp tiền", ClientSession.getInstance().title);
        assertEquals(3, ScreenManager.getInstance().state);
        Client.gameScreenShows();
    }

    @Test
    public void subjectFormOpensTheSecondFormWithTheSavedAccount() throws Exception {
        // The saved account and password prefill the second form, which appears after the subject
        // form is confirmed.
        ChatConfig.savedAccount = "nguoichoi1";
        ChatConfig.savedPassword = "matkhau1";
        ComposeForm form = ComposeForm.getInstance();
        form.openSubjectForm("Góp ý", (byte) 0);
        Client.type(form, "Tiêu đề:", "Lỗi");
        Client.type(form, "Nội dung:", "Không vào được");
        Client.press(form, "Xác định");
        Client.shows(form);
        assertEquals("Khi nào", form.getTitle());
        assertEquals("nguoichoi1", Client.field(form, "Tên nhân vật:").getString());
        assertEquals("matkhau1", Client.field(form, "Mật khẩu:").getString());
        Client.press(form, "Trở về");
        Client.gameScreenShows();
    }

    @Test
    public void reportFormGoesBackToTheGameScreen() throws Exception {
        // Back on screen -48 returns to the game screen, both from the form and from its second
        // copy.
        Client.press(Client.open(-48), "Trở về");
        Client.gameScreenShows();
        unnamed.InputScreen copy = unnamed.InputScreen.getInstance();
        copy.setupForm((byte) -48);
        copy.showScreen();
        Client.shows(copy);
        Client.press(copy, "Trở về");
        Client.gameScreenShows();
    }

    @Test
    public void emptyFieldsShowTheirTickersAndSendNothing() throws Exception {
        ComposeForm form = ComposeForm.getInstance();
        form.openArticle();
        Client.rejects(form, "Gửi", "Lỗi:Chủ đề không thể để trống!");
        Client.type(form, "Tiêu đề (2 - 32 ký tự)", "Hỏi đáp");
        Client.rejects(form, "Gửi", "Lỗi:Nội dung không thể để trống!");

        // One form instance is reused. Each showScreen rebuilds it for the next screen, and each
        // rejection must leave nothing sent.
        form.showScreen((byte) -70);
        Client.rejects(form, "Gửi", "Lỗi:Nội dung không thể để trống!");
        form.openGmReply("nguoichoi2");
        Client.rejects(form, "Gửi", "Lỗi:Nội dung không thể để trống!");

        ClientSession.getInstance().shopName = "Tiệm Rồng";
        form.showScreen((byte) -101);
        Client.type(form, "Tên cửa hàng: ", "  ");
        Client.rejects(form, "Xác định", "Lỗi:Tên cửa hàng không được để trống!");
        // A refused blank name leaves the stored shop name unchanged.
        assertEquals("Tiệm Rồng", ClientSession.getInstance().shopName);

        // topUpTarget and cardCode are cleared so no value from an earlier test is left in
        // GameState. A refusal must also leave the screen id at 0.
        GameState.getInstance().topUpTarget = null;
        form.showScreen((byte) -23);
        Client.rejects(form, "Xác định", "Lỗi:Tên nhân vật không được để trống!");
        assertEquals(0, ClientSession.getInstance().getScreenId());

        GameState.getInstance().cardCode = null;
        form.showScreen((byte) -19);
        Client.rejects(form, "Xác định", "Lỗi:Mã thẻ không được để trống!");
        assertEquals(0, ClientSession.getInstance().getScreenId());

        form.openSubjectForm("Góp ý", (byte) 0);
        Client.type(form, "Tiêu đề:", "Lỗi");
        Client.rejects(form, "Xác định", "Lỗi:Nội dung không thể để trống!");
    }
}
