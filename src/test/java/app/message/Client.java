/*
 * Runs the game client headless in this JVM against a separate server process, and gives the tests
 * the means to drive it. start launches the server script on a free port and collects every line
 * it prints into received. It then rewrites the JAD to point at that port and boots the MIDlet
 * once. serverSaid reads received in order through the cursor seen, so tests must wait for lines
 * in the order the server prints them. press, type and open act on the forms directly. Every wait
 * polls every 20 ms and fails after 10 seconds.
 */
package app.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

import org.microemu.app.Headless;

/**
 * Starts the server stand-in (stubs/GameServer.java) and the real MIDlet headless in this JVM, once, and drives them.
 */
public class Client {
    /**
     * The free port comes from binding a ServerSocket to port 0 and closing it, so the server
     * process can then bind that same number.
     */
    static int port;
    static Process server;
    /**
     * Holds every line of the server's merged stdout and stderr, in arrival order. It is appended
     * from the reader thread, so all access locks on the list itself.
     */
    static final List<String> received = new ArrayList<>();
    /**
     * The index of the first line that serverSaid has not yet consumed. Lines before it are never
     * matched again.
     */
    static int seen;

    static synchronized void start() throws Exception {
        // A non-null server means the emulator and MIDlet are already running. Later tests reuse
        // them, together with all their singleton state.
        if (server != null) {
            return;
        }
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        startServer();
        // The hook stops the server process when the JVM exits, so it does not outlive the test
        // run.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> server.destroy()));
        String jad = new String(Files.readAllBytes(Paths.get("src/main/jad/LongTinh.jad")), StandardCharsets.UTF_8);
        File testJad = File.createTempFile("game", ".jad");
        // The client connects to the address in its JAD, so a temporary copy points the fixed port
        // at the chosen one.
        Files.write(testJad.toPath(), jad.replace("127.0.0.1:7777", "127.0.0.1:" + port).getBytes(StandardCharsets.UTF_8));
        Headless.main(new String[]{"--usesystemclassloader", "--propertiesjad", testJad.getPath(), "app.message.GameMidlet"});
        // start returns only once the MIDlet has put ComposeForm on the display.
        waitFor(() -> current() instanceof ComposeForm);
    }

    static void startServer() throws Exception {
        // Java runs the server from source. Merging stderr into stdout puts any server error
        // messages into received as well.
        server = new ProcessBuilder("java", "stubs/GameServer.java", "" + port).redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8));
        // The reader ends when the stream closes as the process exits. As a daemon thread it does
        // not keep the JVM alive.
        Thread reader = new Thread(() -> {
            try {
                for (String line; (line = out.readLine()) != null; ) {
                    synchronized (received) {
                        received.add(line);
                    }
                }
            } catch (Exception ignored) {
            }
        });
        reader.setDaemon(true);
        reader.start();
        // Blocks until the server reports that it is listening, so the client never connects to an
        // unbound port.
        serverSaid("listening");
    }

    static void stopServer() throws Exception {
        server.destroy();
        // Returns only after the process has ended, so its port is free before startServer runs
        // again.
        server.waitFor();
    }

    static void login() throws Exception {
        start();
        // Clearing the message on every call stops waits on a message from matching a value set by
        // an earlier test.
        ScreenOverlay.getInstance().message = null;
        // The session persists across tests, so the login form is driven only on the first call.
        if (PlayerSession.getInstance().loggedIn) {
            return;
        }
        ComposeForm form = ComposeForm.getInstance();
        form.openAccountForm("Đăng nhập", (byte) 0);
        type(form, "Tên tài khoản:", "nguoichoi1");
        type(form, "Mật khẩu:", "matkhau1");
        press(form, "Xác định");
        serverSaid("1001 login [nguoichoi1, matkhau1, 0]");
        // Login counts as finished when the session is logged in and the router holds three
        // objects.
        waitFor(() -> PlayerSession.getInstance().loggedIn && ScreenRouter.getInstance().objects.size() == 3);
    }

    static MessageThread talkTo(int npcId) throws Exception {
        login();
        GameState state = GameState.getInstance();
        // Builds a fresh NPC conversation with the given id, an empty dialog stack, no attachment,
        // step 0 and names of 2 to 12 characters. The pushed dialog then becomes the one the forms
        // answer.
        state.currentNpc = new NpcInfo();
        state.currentNpc.npcId = npcId;
        state.dialogStack = new Vector();
        state.attachmentItems = null;
        state.attachCount = 0;
        state.menuIndex = 1;
        state.dialogStep = 0;
        state.minInputLength = 2;
        state.maxInputLength = 12;
        ClientSession.getInstance().closeMenu();
        return dialog(0);
    }

    static MessageThread dialog(int type) {
        // These fixed values show up in server lines, for example npcType 4 and actionId 55 in
        // "2003 itemMail [9, 4, 55, ...]".
        MessageThread thread = new MessageThread();
        thread.type = type;
        thread.npcType = 4;
        thread.optionIds = new int[]{10, 11, 12};
        thread.actionId = 55;
        GameState.getInstance().dialogStack.addElement(thread);
        return thread;
    }

    static Displayable current() {
        // display is null until the MIDlet has set it up, which is why start can poll on
        // current().
        return ScreenManager.getInstance().display == null ? null : ScreenManager.getInstance().display.getCurrent();
    }

    // waits for the display to show the screen: Display.setCurrent takes effect later
    static void shows(Displayable screen) throws Exception {
        waitFor(() -> current() == screen);
    }

    static void answered(String request, String text) throws Exception {
        serverSaid(request);
        waitFor(() -> text.equals(ScreenOverlay.getInstance().message) && !ScreenOverlay.getInstance().waiting);
        gameScreenShows();
    }

    static void gameScreenShows() throws Exception {
        shows(ScreenOverlay.getInstance());
    }

    static ComposeForm open(int screen) {
        // Clearing first means each open builds the screen fresh. The method returns the static
        // instance that showScreen filled.
        ComposeForm.clears();
        ComposeForm.getInstance().showScreen((byte) screen);
        return ComposeForm.instance;
    }

    static TextField field(lib.Form form, String label) {
        // Returns the first TextField whose label matches exactly, and fails the test if there is
        // none.
        for (int i = 0; i < form.size(); i++) {
            Item item = form.get(i);
            if (item instanceof TextField && label.equals(item.getLabel())) {
                return (TextField) item;
            }
        }
        throw new AssertionError("no field " + label);
    }

    static void type(lib.Form form, String label, String text) {
        field(form, label).setString(text);
    }

    // ComposeForm or its second copy, unnamed.InputScreen
    static void press(lib.Form form, String label) throws Exception {
        // the emulator's event thread first finishes showing a screen: it reads the commands that the action changes
        CountDownLatch shown = new CountDownLatch(1);
        // callSerially runs after the events already queued, so once the latch opens, any pending
        // screen change has been applied.
        ScreenManager.getInstance().display.callSerially(shown::countDown);
        assertTrue("timed out", shown.await(10, TimeUnit.SECONDS));
        // Only the Command fields declared by the form's own class are searched. The first field
        // with a matching label is fired on the test thread, as the emulator would fire it.
        for (Field f : form.getClass().getDeclaredFields()) {
            if (f.getType() == Command.class) {
                f.setAccessible(true);
                Command command = (Command) f.get(form);
                if (command != null && command.getLabel().equals(label)) {
                    ((CommandListener) form).commandAction(command, form);
                    return;
                }
            }
        }
        throw new AssertionError("no command " + label);
    }

    static String serverSaid(String text) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            synchronized (received) {
                // Lines that do not match are consumed as well. For example, with lines A, B, C
                // and seen 0, serverSaid("C") returns C and leaves seen at 3, so a later
                // serverSaid("A") times out.
                for (; seen < received.size(); seen++) {
                    if (received.get(seen).contains(text)) {
                        return received.get(seen++);
                    }
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("the stand-in did not print " + text + " in " + received);
    }

    // the last packet the client sent, for checking that a rejected form sends nothing
    static byte[] lastSent() {
        return SaveStorage.load((byte) 1);
    }

    static void assertNothingSent(byte[] before) {
        byte[] after = lastSent();
        // Passes if no new packet was stored (the same array) or if the stored packet has 0x14 and
        // 0 at bytes 2 and 3.
        assertTrue("a packet was sent", after == before || after[2] == 0x14 && after[3] == 0);
    }

    static void rejects(ComposeForm form, String command, String ticker) throws Exception {
        byte[] before = lastSent();
        press(form, command);
        // The ticker is read right after the command runs, and only then does the test wait for
        // the form to be shown again.
        assertEquals(ticker, form.getTicker().getString());
        shows(form);
        assertNothingSent(before);
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    static void waitFor(Condition condition) throws Exception {
        // The condition is checked before the deadline, so a condition that already holds returns
        // at once.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.holds()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
