/*
 * Tests chat composition by driving the running client and checking what the server process
 * printed or what the form shows. Each test opens a compose form, fills its fields, presses a
 * command and then either waits for the expected line through Client.serverSaid or asserts on the
 * text and ticker. Chat uses screen 40 and world broadcast uses screen 44. Login happens only once
 * per JVM, and all tests share the same singletons. So the @Before method resets the guild, team,
 * last channel and NPC header that the channel tests read.
 */
package app.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Collections;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.Test;

import unnamed.InputScreen;

public class ChatTest {
    /**
     * With an empty guild name and team id 0, the channel list has only its four base entries,
     * which the channel-list test asserts first.
     */
    @Before
    public void player() throws Exception {
        Client.login();
        CharacterData.player.guildName = "";
        CharacterData.player.teamId = 0;
        GameState.getInstance().chatChannel = 1;
        ClientSession.getInstance().npcHeader = null;
    }

    static ChoiceGroup channels(ComposeForm form) {
        // On the chat screen the channel ChoiceGroup is item 2 of the form. This cast breaks if
        // the item order of that screen changes.
        return (ChoiceGroup) form.get(2);
    }

    // the player moves the caret (the emulator's setter is package-private)
    static void caret(TextField field, int position) throws Exception {
        // getDeclaredMethod finds the package-private setter that getMethod would miss.
        // setAccessible then allows the call from this package.
        Method set = TextField.class.getDeclaredMethod("setCaretPosition", int.class);
        set.setAccessible(true);
        set.invoke(field, position);
    }

    static void pickItems(ComposeForm form) throws Exception {
        // Clearing the message first makes the wait below match a message raised by this request,
        // not one left over from earlier.
        ScreenOverlay.getInstance().showMessage(null);
        Client.press(form, "Chèn vật phẩm");
        Client.gameScreenShows();
        // The item picker asks the server for the equipment list. The wait then needs the overlay
        // to stop waiting and to show the opened-equipment message before the test inserts tags.
        Client.serverSaid("4103 items [1, 0, 0]");
        Client.waitFor(() -> !ScreenOverlay.getInstance().waiting && "Đã mở trang bị".equals(ScreenOverlay.getInstance().message));
        Thread.sleep(300);
    }

    static void send(ComposeForm form, String text) throws Exception {
        Client.type(form, "Nội dung:", text);
        Client.press(form, "Xác định");
    }

    static void emote(ComposeForm form, int n) throws Exception {
        Client.press(form, "Chèn cảm xúc");
        MenuScreen list = MenuScreen.getInstance();
        Client.shows(list);
        // Selecting the entry and firing SELECT_COMMAND copies what a real selection does. The
        // form then inserts the tag, for example [w2] for entry 2.
        list.setSelectedIndex(n, true);
        list.commandAction(List.SELECT_COMMAND, list);
    }

    @Test
    public void channelChatSendsOnTheChosenChannelAndRemembersIt() throws Exception {
        ComposeForm form = Client.open(40);
        // In the four-entry list, index 3 maps to channel type 2, as the types table further down
        // also shows. The client keeps 2 as the last channel.
        channels(form).setSelectedIndex(3, true);
        send(form, "Ai bán kiếm?");
        Client.serverSaid("4101 chat [Ai bán kiếm?, 2, ]");
        Client.gameScreenShows();
        assertEquals(2, GameState.getInstance().chatChannel);
    }

    @Test
    public void privateChatSendsToTheName() throws Exception {
        ComposeForm form = ComposeForm.getInstance();
        form.openChannelChat("banthan");
        // The surrounding spaces are trimmed before sending, and private chat goes out as type 0
        // with the target name as the third value.
        send(form, " Chào bạn ");
        Client.serverSaid("4101 chat [Chào bạn, 0, banthan]");
        Client.gameScreenShows();
    }

    @Test
    public void worldBroadcastIsSentThreeTimesFiveSecondsApart() throws Exception {
        // The second form copy sends a 200-character broadcast first, so its three repeats run
        // alongside the form's own.
        InputScreen copy = InputScreen.getInstance();
        copy.setupForm((byte) 44);
        String text = new String(new char[200]).replace('\0', 'x');
        copy.contentField.setString(text);
        Client.press(copy, "Gửi");
        ComposeForm form = Client.open(44);
        form.contentField.setString(" Mua ngọc giá cao ");
        Client.press(form, "Gửi");
        Client.gameScreenShows();
        long last = 0;
        for (int i = 0; i < 3; i++) {
            Client.serverSaid("4102 broadcast [Mua ngọc giá cao]");
            long now = System.currentTimeMillis();
            // The first repeat has no earlier time to compare. Each later one must arrive between
            // 4.5 and 6.5 seconds after the previous one, allowing for the 20 ms polling in
            // serverSaid.
            assertTrue(i == 0 || now - last > 4500 && now - last < 6500);
            last = now;
        }
        // the copy's broadcast went out alongside, all three times, so none is left to reach a later test
        String copies = "4102 broadcast [" + text + "]";
        // received is read under its own lock because the reader thread keeps appending to it. All
        // three copies must have arrived before the test ends.
        Client.waitFor(() -> {
            synchronized (Client.received) {
                return Collections.frequency(Client.received, copies) == 3;
            }
        });
    }

    @Test
    public void pickingAnEmoteBringsTheFormBackWithItsTagAtTheCaret() throws Exception {
        ComposeForm form = Client.open(40);
        form.contentField.setString("Chào bạn");
        // Caret 4 in "Chào bạn" falls after "Chào", so the emote tag goes there, giving "Chào[w2]
        // bạn".
        caret(form.contentField, 4);
        emote(form, 2);
        Client.shows(form);
        assertEquals("Chào[w2] bạn", form.contentField.getString());
    }

    @Test
    public void insertingAnItemOpensTheEquipmentAndPutsItsTagAtTheCaret() throws Exception {
        ComposeForm form = Client.open(40);
        // The text has two spaces, and caret 4 sits between them, so the tag fills the gap: "Xem
        // [c5] đi".
        form.contentField.setString("Xem  đi");
        caret(form.contentField, 4);
        pickItems(form);
        assertEquals("Trang bị", ClientSession.getInstance().title);
        // insertItemTag is called directly, as the equipment screen would. The tag ends in the
        // second argument, so 5 gives [c5].
        form.insertItemTag((byte) 37, (byte) 5);
        Client.shows(form);
        assertEquals("Xem [c5] đi", form.contentField.getString());
        assertEquals("Đã chèn thành công!", ScreenOverlay.getInstance().message);
    }

    @Test
    public void aFourthTagIsRefusedAndAnEditedDraftTakesTagsAgain() throws Exception {
        ComposeForm form = Client.open(40);
        form.contentField.setString("");
        pickItems(form);
        form.insertItemTag((byte) 36, (byte) 1);
        form.insertItemTag((byte) 38, (byte) 2);
        form.insertItemTag((byte) 39, (byte) 3);
        // Three tags are already present, so this emote is refused. The text stays "[y1][r2][t3]",
        // and the limit message also becomes the emote list's ticker.
        emote(form, 1);
        assertEquals("Đạt đến giới hạn tối đa của các mục được chèn", ScreenOverlay.getInstance().message);
        assertEquals("[y1][r2][t3]", form.contentField.getString());
        assertEquals(ScreenOverlay.getInstance().message, MenuScreen.getInstance().getTicker().getString());
        Client.shows(MenuScreen.getInstance());
        // the player deletes a tag and tries again: room for one more
        form.contentField.setString("[y1][r2]");
        emote(form, 0);
        assertEquals("[y1][r2][w0]", form.contentField.getString());
    }

    @Test
    public void quickPhrasesGoInAtTheCaretCutAt5000() throws Exception {
        ComposeForm form = Client.open(40);
        form.contentField.setString("ab");
        caret(form.contentField, 1);
        // Caret 1 in "ab" puts the quick phrase between the a and the b.
        Client.press(form, "[Đội]");
        assertEquals("aTìm đội, ai đi cùng không?b", form.contentField.getString());
        // The phrase goes in at caret 0 in front of 4990 x's, and the result is cut to 5000
        // characters, so the phrase stays whole at the start.
        form.contentField.setString(new String(new char[4990]).replace('\0', 'x'));
        caret(form.contentField, 0);
        Client.press(form, "[Cảm ơn]");
        assertEquals(5000, form.contentField.size());
        assertTrue(form.contentField.getString().startsWith("Cảm ơn bạn nhiều!xxx"));
    }

    @Test
    public void theSentTextIsCleanedOfLineBreaksAndCodes() throws Exception {
        ComposeForm form = Client.open(40);
        send(form, "a\nxb#Sc#F26zzz");
        // The line shows the text after cleaning: the line break and the codes are gone, so it
        // differs from what was typed.
        Client.serverSaid("4101 chat [abc#F25zzz, 1, ]");
        send(Client.open(40), "Xin chào\n");
        Client.serverSaid("4101 chat [Xin chào, 1, ]");
        InputScreen copy = InputScreen.getInstance();
        // The same two inputs go through the second form copy. Only the start of each line is
        // matched, because the copy's channel and name values are not checked.
        for (String text : new String[]{"a\nxb#Sc#F26zzz", "Xin chào\n"}) {
            copy.setupForm((byte) 40);
            Client.type(copy, "Nội dung:", text);
            Client.press(copy, "Xác định");
        }
        Client.serverSaid("4101 chat [abc#F25zzz, ");
        Client.serverSaid("4101 chat [Xin chào, ");
    }

    @Test
    public void channelListHasGuildAndTeamOnlyWhenThePlayerHasThemAndPreselectsTheLastChannel() throws Exception {
        assertEquals(4, channels(Client.open(40)).size());
        // With chatContext 5 and no guild or team, the list preselects index 1.
        GameState.getInstance().chatContext = 5;
        assertEquals(1, channels(Client.open(40)).getSelectedIndex());
        // A team id adds a fifth entry, the team channel at index 4, which is then preselected.
        CharacterData.player.teamId = 7;
        ChoiceGroup list = channels(Client.open(40));
        assertTrue(list.size() == 5 && list.getString(4).startsWith("Kênh: Nhóm"));
        assertEquals(4, list.getSelectedIndex());
        // A guild name adds one more entry ahead of the team. The team moves to index 5 and the
        // guild takes index 4.
        CharacterData.player.guildName = "Rồng Xanh";
        assertEquals(5, channels(Client.open(40)).getSelectedIndex());
        GameState.getInstance().chatContext = 4;
        list = channels(Client.open(40));
        assertTrue(list.getString(4).startsWith("Kênh: Bang hội"));
        assertEquals(4, list.getSelectedIndex());
        GameState.getInstance().chatContext = 0;
        String[] titles = {"Trò chuyện riêng tư", "Chủng tộc", "Thế giới", "Khu vực", "Băng đảng", "Đội"};
        // Each list index sends its own channel type, for example index 1 sends 10 and index 5
        // sends 3. Reopening the form keeps that channel's title and selection.
        int[] types = {0, 10, 1, 2, 4, 3};
        for (int i = 0; i < 6; i++) {
            ComposeForm form = Client.open(40);
            channels(form).setSelectedIndex(i, true);
            Client.type(form, "Tên nhân vật:", "banthan");
            send(form, "kênh " + i);
            Client.serverSaid("4101 chat [kênh " + i + ", " + types[i] + ", banthan]");
            form = Client.open(40);
            assertEquals("Bắt đầu một cuộc trò chuyện -" + titles[i], form.getTitle());
            assertEquals(i, channels(form).getSelectedIndex());
        }
    }

    @Test
    public void privateChatRefusesAnEmptyOrOwnNameAndEmptyText() throws Exception {
        ComposeForm form = Client.open(40);
        // Index 0 is private chat. An empty name and the player's own name are both refused before
        // anything is sent.
        channels(form).setSelectedIndex(0, true);
        Client.type(form, "Nội dung:", "Chào");
        Client.rejects(form, "Xác định", "Lỗi:Tên hiệu phải nhiều hơn 2 ký tự!");
        Client.type(form, "Tên nhân vật:", CharacterData.player.name);
        Client.rejects(form, "Xác định", "Lỗi:Tên này đã được sử dụng!");
        form = ComposeForm.getInstance();
        form.openChannelChat("banthan");
        Client.rejects(form, "Xác định", "Lỗi:Nội dung không thể để trống!");
    }

    @Test
    public void textThatCleansToNothingIsRefused() throws Exception {
        ComposeForm form = Client.open(40);
        // "#S#S" has nothing left after the codes are removed, so it is refused on the channel
        // form, and "#S" is refused on private chat. On screen 44 the check is for blank text.
        Client.type(form, "Nội dung:", "#S#S");
        Client.rejects(form, "Xác định", "Lỗi:Nội dung bạn nhập không lệ!");
        form = ComposeForm.getInstance();
        form.openChannelChat("banthan");
        Client.type(form, "Nội dung:", "#S");
        Client.rejects(form, "Xác định", "Lỗi:Nội dung không hợp lệ!");
        form = Client.open(44);
        form.contentField.setString("   ");
        Client.rejects(form, "Gửi", "Lỗi:Nội dung không thể để trống!");
    }
}
