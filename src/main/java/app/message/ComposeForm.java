/*
 * Builds and drives one shared input form for many game screens: plain and NPC mail, NPC name
 * prompts, board posts and replies, GM help, the shop name, card top-ups, role and character
 * names, account forms and chat. Callers pick a layout through one of the open methods or by
 * calling showScreen with a numeric id. showScreen clears the form, builds the fields and commands
 * for that id, shows the form and makes it its own listener. commandAction switches on the same
 * id, checks the fields and reports problems on a ticker. It then sends results through
 * PacketSender or stores them in GameState, AccountSession or ClientSession. Chat screens hand off
 * to the item and emote pickers without resetting, keeping messageDraft and caretPosition so
 * insertChannelTag and insertItemTag can splice tags in at the caret.
 */
package app.message;

import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;

import lib.Form;

/**
 * One instance is shared through getInstance. resetFields and clears set that instance back to
 * null, so the next getInstance call starts with an empty form and default field values, such as
 * selectedChannel 1 and mode 0.
 */
public class ComposeForm extends Form implements CommandListener {
    public static ComposeForm instance;
    /**
     * Caret offset in contentField. It is captured at the start of chat command handling and moved
     * past each inserted tag. The insert methods split messageDraft at this offset, so it must not
     * exceed the draft's length; otherwise substring throws and the insert method's catch shows
     * its message instead.
     */
    public int caretPosition;
    public final byte maxNameLength = 24;
    public byte pendingFlag;
    public byte subFlag;
    private final String promptAliasLabel = "Nhập tên hiệu";
    private final String writeMessageTitle = "Viết một tin nhắn";
    private final String postTitle = "Bài viết";
    private final String replyTitle = "Trả lời";
    /**
     * Current screen id. showScreen and commandAction both switch on it, so a layout built for one
     * id is handled only by the branch with the same id in commandAction. An id with no handler
     * branch leaves every command without effect.
     */
    public byte screenId;
    private String recipientName;
    public String subject;
    /**
     * Read by screen -44 both when building and when sending. A value of 0 builds an article with
     * an editable title and sends "0" as the target. A value of 1 builds a reply whose title is
     * fixed to the subject and not shown, and sends replyTargetId.
     */
    private byte mode;
    private String replyTargetId;
    private final String startChatPrefix = "Bắt đầu một cuộc trò chuyện -";
    /**
     * Indexed by GameState.chatChannel when the chat title is built. Channel values 0 to 4 index
     * the array directly, while channel 10 uses entry 5.
     */
    private String[] channelNames = {"Trò chuyện riêng tư", "Thế giới", "Khu vực", "Đội", "Băng đảng", "Chủng tộc"};
    private final String insertItemLabel = "Chèn vật phẩm";
    private final String aliasLabel = "Biệt danh:";
    private final String recipientLabel = "Người nhận:";
    private final String titleLabel = "Tiêu đề:";
    private final String contentLabel = "Nội dung:";
    private final String titleHint = "Tiêu đề (2 - 32 ký tự)";
    private final String contentHint = "Nội dung (tối đa 5000 ký tự)";
    private final String attachmentLabel = "Tài liệu đính kèm:";
    private final String channelLabel = "Lựa chọn kênh:";
    private final String okLabel = "Xác định";
    private final String sendLabel = "Gửi";
    private final String submitLabel = "Gửi";
    private final String addMoneyLabel = "Thêm tiền";
    private final String backLabel = "Trở về";
    private final String insertEmoteLabel = "Chèn cảm xúc";
    private final String pleaseEnterLabel = "Vui lòng nhập";
    private final String toLabel = "Để";
    private final String amongCharactersLabel = "Trong các nhân vật";
    /**
     * The first four options of the chat channel list, in this fixed order. Their positions set
     * the indices used when a channel is preselected in showScreen. They also set the reverse
     * mapping in commandAction, where entry 0 gives channel 0, entry 1 gives 10, entry 2 gives 1
     * and entry 3 gives 2.
     */
    private final String[] channelDescriptions = {"Trò chuyện riêng tư - chỉ trò chuyện riêng tư mới có thể xem", "Chủng tộc - những người cùng chủng tộc có thể thấy", "Thế giới - mọi người đều có thể thấy", "Khu vực - cùng một khu vực bản đồ có thể được nhìn thấy"};
    private final String guildChannelDescription = "Bang Hội - Chỉ những người trong cùng một bang mới có thể nhìn thấy!";
    private final String teamChannelDescription = "Đội - đồng đội trong đội có thể thấy";
    private final String aliasTooShortError = "Tên hiệu phải lớn hơn 2 ký tự";
    private final String selfAliasError = "Biệt danh không thể dành cho chính bạn";
    private final String aliasEmptyError = "Biệt hiệu không thể để trống!";
    private final String contentEmptyError = "Nội dung không thể để trống!";
    private final String topicEmptyError = "Chủ đề không thể để trống!";
    private final String atLeastPrompt = "Nhập ít nhất";
    private final String serialLabel = "Số serial:";
    private final String passwordLabel = "Mật khẩu";
    private final String roleNameLabel = "Tên vai trò";
    private final String topUpOthersTitle = "Nạp tiền cho người khác";
    /**
     * Command references are kept in fields so that clearForm can remove them by reference before
     * the next layout creates new ones. commandAction also tells commands apart by comparing
     * against these references.
     */
    private Command okCommand;
    private Command emoteCommand;
    private Command extraCommand;
    private Command backCommand;
    private Command addMoneyCommand;
    /**
     * Quick-phrase commands, one for each label/text pair up to five. They get priorities 3 to 7
     * in order, and commandAction inserts the matching phrase text at the caret.
     */
    private Command tagCommand1;
    private Command tagCommand2;
    private Command tagCommand3;
    private Command tagCommand4;
    private Command tagCommand5;
    /**
     * First text field, whose meaning changes with the screen: a recipient, a shop name, a role or
     * character name, or a name requested by an NPC prompt.
     */
    private TextField mainField;
    private TextField titleField;
    private Ticker errorTicker;
    /**
     * Public because setContentText and the tag insert methods write into it from outside the
     * command flow.
     */
    public TextField contentField;
    private TextField attachmentField;
    private TextField serialField;
    private TextField cardField;
    /**
     * Holds the GM category popup on screen -70 or the exclusive chat channel list on screen 40.
     * Which of the two it holds depends on the last screen built.
     */
    private ChoiceGroup channelChoice;
    /**
     * Index chosen in the chat channel list, read at the start of each screen 40 command. Index 0
     * is the private channel, the only one for which the recipient name is checked.
     */
    private byte selectedChannel = 1;
    /**
     * Chat text saved before leaving for the item or emote picker. Screens 40, 41 and 44 use it as
     * the initial content when rebuilt, and the insert methods use it as the text that tags are
     * spliced into.
     */
    public String messageDraft;
    private String draftTitle;
    /**
     * recipientText, titleText and contentText are the initial texts for the reusable -102 fields.
     * Screens -37, -42 and -44 refresh them from their own freshly built fields.
     */
    private String recipientText;
    private String titleText;
    private String contentText;
    /**
     * Shown in the -102 attachment field. The subject form (screen 23) also uses it to keep the
     * content entered with subject type 0.
     */
    private String attachmentText;
    /**
     * One field per GameState.fieldLimits entry on screen 21. The same index links a field to its
     * limit, to its label and later to its answer.
     */
    private TextField[] extraFields;
    /**
     * Selects the screen 22 layout and its OK handling. Mode 0 stores login credentials, 1
     * registers an account, 2 binds a phone number, 3 requests password recovery and 4 changes the
     * password.
     */
    private byte accountMode;
    private final byte maxPhoneLength = 11;
    private final byte minFieldLength = 6;
    private TextField accountField;
    private TextField passwordField;
    private TextField confirmPasswordField;
    private TextField phoneField;
    private TextField confirmPhoneField;
    private TextField newPasswordField;
    private TextField confirmNewPasswordField;
    /**
     * Selects the screen 23 layout. Types 0 and 2 give empty title and content fields, and type 1
     * prefills them from ChatConfig's saved values.
     */
    private byte subjectType;
    /**
     * Number of bracket tags counted in messageDraft. The insert methods refuse a new tag once
     * this count exceeds 2, so a draft reaches at most three tags through them. It is reset to 0
     * after each insert, each chat send and each item-picker launch.
     */
    private byte bracketCount;

    static {
        // initStatics has an empty body, so this block's only other work is the regClass call made
        // once when the class loads.
        Static.regClass(38);
        initStatics();
    }

    /**
     * Creates the form lazily on first use. After resetFields or clears this call builds a new
     * one, so field values from the previous screen do not carry over.
     */
    public static ComposeForm getInstance() {
        if (instance == null) {
            instance = new ComposeForm();
        }
        return instance;
    }

    /**
     * Starts with a null title; every layout in showScreen sets its own.
     */
    public ComposeForm() {
        super(null);
    }

    /**
     * Shows the form as it stands, without rebuilding fields or commands. This is how
     * setContentText returns to the form after changing its text.
     */
    public void showForm() {
        ScreenManager.getInstance().show(this);
    }

    /**
     * Opens plain mail screen -37. recipientName and subject become the initial texts of the
     * recipient and title fields.
     */
    public void openNewMessage(String recipientName, String subject) {
        this.recipientName = recipientName;
        this.subject = subject;
        showScreen((byte) -37);
    }

    /**
     * mode must be set before showScreen, because screen -44 reads it while creating the title
     * field and choosing the title.
     */
    public void openArticle() {
        this.mode = 0;
        showScreen((byte) -44);
    }

    /**
     * Reply variant of -44. The target id is stored for the send, and the subject fills the
     * read-only title.
     */
    public void openReply(String targetId, String recipientName, String subject) {
        this.mode = 1;
        this.replyTargetId = targetId;
        this.recipientName = recipientName;
        this.subject = subject;
        showScreen((byte) -44);
    }

    /**
     * The argument becomes recipientName, which screen 41 puts in its title and passes to sendChat
     * as the private recipient.
     */
    public void openChannelChat(String message) {
        this.recipientName = message;
        showScreen((byte) 41);
    }

    /**
     * Opens NPC name prompt -100 with the argument as the initial field text.
     */
    public void openNameEntry(String message) {
        this.recipientName = message;
        showScreen((byte) -100);
    }

    /**
     * Screen -71 does not read recipientName while building, so setting it after showScreen still
     * leaves it ready for sendGmReply in commandAction.
     */
    public void openGmReply(String message) {
        showScreen((byte) -71);
        this.recipientName = message;
    }

    /**
     * resetInput runs before the layout is built, so the mode 0 layout, which falls back to
     * AccountSession account and password, sees their values after that reset.
     */
    public void openAccountForm(String subject, byte accountMode) {
        AccountSession.getInstance().resetInput();
        this.subject = subject;
        this.accountMode = accountMode;
        showScreen((byte) 22);
    }

    /**
     * Stores the title text and type for screen 23. The subject type 0 handler also calls this to
     * move on to type 1.
     */
    public void openSubjectForm(String subject, byte subjectType) {
        this.subject = subject;
        this.subjectType = subjectType;
        showScreen((byte) 23);
    }

    /**
     * Rebuilds the form for the given screen id. It records the id, strips the old items and
     * commands, then appends the new fields and commands for that id. Finally it shows the form
     * and makes this object its own command listener. An id with no case below ends up as an
     * empty, command-less form that is still shown.
     */
    public void showScreen(byte id) {
        this.screenId = id;
        // clearForm must run before any command field is reassigned. It removes commands by their
        // stored references, so replacing the references first would leave the old commands
        // attached to the form.
        clearForm();

        switch (this.screenId) {
            case -102:
                // With an attached item, the text is the item's name, its count (0 is shown as 1)
                // and a fixed suffix, looked up by the bag's selected id. For example, a name N
                // with attachCount 0 gives N, then 1, then the suffix. Without an item, a non-zero
                // attachCount gives the amount plus a currency word. When both are absent the text
                // keeps its previous value.
                if (GameState.getInstance().attachmentItems != null) {
                    ChatPlayer chatPlayer = (ChatPlayer) GameState.getInstance().attachmentItems.get(new Integer(GameState.getInstance().itemBag.getSelectedId()));
                    this.attachmentText = new StringBuffer().append(chatPlayer.name).append(GameState.getInstance().attachCount == 0 ? 1 : GameState.getInstance().attachCount).append("件").toString();
                } else if (GameState.getInstance().attachCount != 0) {
                    this.attachmentText = new StringBuffer().append(GameState.getInstance().attachCount).append("Bạc").toString();
                }
                // These three fields are created only when null. Text typed before a trip to the
                // bag through addMoneyCommand, which leaves without resetFields, is therefore
                // still in them when the screen is rebuilt.
                if (this.mainField == null) {
                    this.mainField = new TextField("Người nhận:", this.recipientText, 32, TextField.ANY);
                }
                if (this.titleField == null) {
                    this.titleField = new TextField("Tiêu đề:", this.titleText, 32, TextField.ANY);
                }
                if (this.contentField == null) {
                    this.contentField = new TextField("Nội dung:", this.contentText, 127, TextField.ANY);
                }
                // Unlike the fields above, the attachment field is recreated every time, so it
                // reflects the current attachment. It is marked SENSITIVE.
                this.attachmentField = new TextField("Tài liệu đính kèm:", this.attachmentText, 75, TextField.SENSITIVE);
                this.okCommand = new Command("Xác định", Command.OK, 0);
                this.backCommand = new Command("Trở về", Command.BACK, 1);
                this.addMoneyCommand = new Command("Thêm tiền", Command.OK, 0);
                setTitle(GameState.getInstance().inputTitle);
                // This command is created only when the prompt title names a player or character,
                // and it is assigned but not added to this layout.
                if (GameState.getInstance().inputTitle.indexOf("Người chơi:") != -1 || GameState.getInstance().inputTitle.indexOf("Tên nhân vật:") != -1) {
                    this.emoteCommand = new Command("亲友名单", Command.OK, 1);
                }
                append(this.mainField);
                append(this.titleField);
                append(this.contentField);
                append(this.attachmentField);
                addCommand(this.okCommand);
                addCommand(this.addMoneyCommand);
                addCommand(this.backCommand);
                break;
            case -101:
                // Prefilled with the current shop name, so reopening shows the last saved value.
                this.mainField = new TextField("Tên cửa hàng: ", ClientSession.getInstance().shopName, 32, TextField.ANY);
                this.okCommand = new Command("Xác định", Command.OK, 0);
                this.backCommand = new Command("Trở về", Command.BACK, 1);
                setTitle("Vui lòng nhập tên của cửa hàng!");
                append(this.mainField);
                append("Tên của cửa hàng sẽ được hiển thị trên tên nhân vật");
                addCommand(this.backCommand);
                addCommand(this.okCommand);
                break;
            case -37:
                this.mainField = new TextField("Ng\u01b0\u1eddi nh\u1eadn:", this.recipientName, 32, TextField.ANY);
                this.titleField = new TextField("Tiêu đề:", this.subject, 32, TextField.ANY);
                this.contentField = new TextField("N\u1ed9i dung:", "", 5000, TextField.ANY);
                // A new field returns its initial text. These checks copy the trimmed starting
                // values into recipientText, titleText and contentText, using empty text where the
                // value is null.
                if (this.mainField.getString() == null) {
                    this.recipientText = "";
                } else {
                    this.recipientText = this.mainField.getString().trim();
                }
                if (this.titleField.getString() == null) {
                    this.titleText = "";
                } else {
                    this.titleText = this.titleField.getString().trim();
                }
                if (this.contentField.getString() == null) {
                    this.contentText = "";
                } else {
                    this.contentText = this.contentField.getString().trim();
                }
                this.okCommand = new Command("G\u1eedi", Command.OK, 0);
                this.backCommand = new Command("Tr\u1edf v\u1ec1", Command.BACK, 1);
                setTitle("Vi\u1ebft m\u1ed9t tin nh\u1eafn");
                append(this.mainField);
                append(this.titleField);
                append(this.contentField);
                addCommand(this.okCommand);
                addCommand(this.backCommand);
                break;
            case -100:
                // Two layouts depend on whether inputTitle contains a fixed marker. Both cap input
                // at GameState.maxInputLength and use recipientName as the initial text.
                if (GameState.getInstance().inputTitle.indexOf("T\u00ean bang h\u1ed9i") != -1) {
                    this.mainField = new TextField("Vui l\u00f2ng nh\u1eadp t\u00ean bang h\u1ed9i", this.recipientName, GameState.getInstance().maxInputLength, TextField.ANY);
                    this.okCommand = new Command("Xác định", Command.OK, 0);
                    this.backCommand = new Command("Trở về", Command.BACK, 1);
                    setTitle("Bang h\u1ed9i m\u1edbi");
                    append(this.mainField);
                    append(new StringBuffer().append("T\u00ean bang h\u1ed9i").append(GameState.getInstance().maxInputLength).append("T\u1ea1o bang h\u1ed9i c\u1ea7n 500.000 b\u1ea1c v\u00e0 Th\u1ebb T\u1ea1o Bang. B\u1ea1n c\u00f3 ch\u1eafc ch\u1eafn mu\u1ed1n t\u1ea1o bang h\u1ed9i?").toString());
                    addCommand(this.backCommand);
                    addCommand(this.okCommand);
                    break;
                } else {
                    this.mainField = new TextField("", this.recipientName, GameState.getInstance().maxInputLength, TextField.ANY);
                    this.okCommand = new Command("Xác định", Command.OK, 0);
                    this.backCommand = new Command("Trở về", Command.BACK, 1);
                    setTitle(GameState.getInstance().inputTitle);
                    append(this.mainField);
                    // Builds the hint by plain concatenation with no spaces added. With bounds 2
                    // and 12 it reads: prompt, 2, separator, 12, suffix.
                    append(new StringBuffer().append("Vui lòng nhập").append(GameState.getInstance().minInputLength).append("Để").append(GameState.getInstance().maxInputLength).append("Trong các nhân vật").toString());
                    addCommand(this.backCommand);
                    addCommand(this.okCommand);
                    // The friend-list command is added only when the prompt title contains one of
                    // the two name markers. The markers here carry a trailing space, unlike the
                    // ones checked on screen -102.
                    if (GameState.getInstance().inputTitle.indexOf("Ngư\u1eddi chơi: ") != -1 || GameState.getInstance().inputTitle.indexOf("T\u00ean nh\u00e2n v\u1eadt: ") != -1) {
                        this.emoteCommand = new Command("Danh sách b\u1ea1n b\u00e8", Command.OK, 1);
                        addCommand(this.emoteCommand);
                    }
                    break;
                }
            case -71:
                // GM reply text is limited to 75 characters, and the field has no label.
                this.contentField = new TextField("", "", 75, TextField.ANY);
                this.okCommand = new Command("G\u1eedi", Command.OK, 0);
                this.backCommand = new Command("Trở về", Command.BACK, 1);
                setTitle("GM gi\u00fap tr\u1ea3 l\u1eddi");
                append(this.contentField);
                addCommand(this.okCommand);
                addCommand(this.backCommand);
                break;
            case -70:
                // Popup entries come from ServerConfig.gmCategories. commandAction sends the
                // chosen index plus one.
                this.channelChoice = new ChoiceGroup("V\u1ea5n \u0111\u1ec1 li\u00ean quan", Choice.POPUP, ServerConfig.gmCategories, null);
                this.contentField = new TextField("", "", 75, TextField.ANY);
                this.okCommand = new Command("G\u1eedi", Command.OK, 0);
                this.backCommand = new Command("Trở về", Command.BACK, 1);
                setTitle("GM y\u00eau c\u1ea7u gi\u00fap \u0111\u1ee1");
                append(this.channelChoice);
                append(this.contentField);
                addCommand(this.okCommand);
                addCommand(this.backCommand);
                break;
            case -48:
                // Title and name field both take subject, and the content field takes
                // recipientName as its initial text.
                setTitle(new StringBuffer().append("B\u00e1o c\u00e1o th\u01b0\u1eddng g\u1eb7p:").append(this.subject).toString());
                this.mainField = new TextField("Tên (2 - 5 ký tự):", this.subject, 5, TextField.ANY);
                this.contentField = new TextField("Nội dung (tối đa 5000 ký tự):", this.recipientName, 5000, TextField.ANY);
                append(this.mainField);
                append(this.contentField);
                this.okCommand = new Command("Xác định", Command.OK, 0);
                // This back command uses type OK with priority 2. commandAction matches it by
                // reference, so it still closes the form.
                this.backCommand = new Command("Trở về", Command.OK, 2);
                this.emoteCommand = new Command("Chèn cảm xúc", Command.OK, 1);
                addCommand(this.okCommand);
                addCommand(this.backCommand);
                addCommand(this.emoteCommand);
                break;
            case -44:
                // Reply mode makes the title uneditable, since a reply keeps the subject of the
                // post it answers.
                if (this.mode == 0) {
                    this.titleField = new TextField("Tiêu đề (2 - 32 ký tự)", this.subject, 32, TextField.ANY);
                } else if (this.mode == 1) {
                    this.titleField = new TextField("Tiêu đề (2 - 32 ký tự)", this.subject, 32, TextField.UNEDITABLE);
                }
                this.contentField = new TextField("Nội dung (tối đa 5000 ký tự)", "", 5000, TextField.ANY);
                // Copies the trimmed starting title and content into titleText and contentText, as
                // screen -37 does.
                if (this.titleField.getString() == null) {
                    this.titleText = "";
                } else {
                    this.titleText = this.titleField.getString().trim();
                }
                if (this.contentField.getString() == null) {
                    this.contentText = "";
                } else {
                    this.contentText = this.contentField.getString().trim();
                }
                this.okCommand = new Command("Gửi", Command.OK, 0);
                this.backCommand = new Command("Trở về", Command.BACK, 1);
                // In reply mode the title field is not appended. It still holds the subject, and
                // commandAction reads it for the empty-title check and the send.
                if (this.mode == 1) {
                    setTitle("Trả lời");
                } else if (this.mode == 0) {
                    setTitle("Bài viết");
                    append(this.titleField);
                }
                append(this.contentField);
                addCommand(this.okCommand);
                addCommand(this.backCommand);
                break;
            case -42:
                // NPC mail layout. It matches -37 but adds a money command, and commandAction
                // sends through the current NPC rather than directly.
                this.mainField = new TextField("Ng\u01b0\u1eddi nh\u1eadn: ", this.recipientName, 32, TextField.ANY);
                this.titleField = new TextField("Ti\u00eau \u0111\u1ec1: ", this.subject, 32, TextField.ANY);
                this.contentField = new TextField("N\u1ed9i dung: ", "", 5000, TextField.ANY);
                if (this.mainField.getString() == null) {
                    this.recipientText = "";
                } else {
                    this.recipientText = this.mainField.getString().trim();
                }
                if (this.titleField.getString() == null) {
                    this.titleText = "";
                } else {
                    this.titleText = this.titleField.getString().trim();
                }
                if (this.contentField.getString() == null) {
                    this.contentText = "";
                } else {
                    this.contentText = this.contentField.getString().trim();
                }
                this.okCommand = new Command("Gửi", Command.OK, 0);
                // addMoneyCommand and okCommand share type OK and priority 0, and commandAction
                // tells them apart by reference.
                this.addMoneyCommand = new Command("Thêm tiền", Command.OK, 0);
                this.backCommand = new Command("Trở về", Command.BACK, 1);
                setTitle("Vi\u1ebft m\u1ed9t tin nh\u1eafn");
                append(this.mainField);
                append(this.titleField);
                append(this.contentField);
                addCommand(this.okCommand);
                addCommand(this.addMoneyCommand);
                addCommand(this.backCommand);
                this.emoteCommand = new Command("Danh sách b\u1ea1n b\u00e8", Command.OK, 1);
                break;
            case -23:
                setTitle("Nạp tiền cho người khác");
                // Prefilled with the last stored target, which commandAction overwrites on OK.
                this.mainField = new TextField("Tên nhân vật", GameState.getInstance().topUpTarget, 32, TextField.ANY);
                this.okCommand = new Command("Xác định", Command.OK, 0);
                this.backCommand = new Command("Trở về", Command.BACK, 1);
                append(this.mainField);
                addCommand(this.backCommand);
                addCommand(this.okCommand);
                break;
            case -19:
                setTitle("Tên nhân vật");
                // Both fields are prefilled from GameState, so values kept from an earlier attempt
                // reappear.
                this.serialField = new TextField("Số serial:", GameState.getInstance().cardSerial, 24, TextField.ANY);
                this.cardField = new TextField("Mã thẻ:", GameState.getInstance().cardCode, 24, TextField.ANY);
                this.okCommand = new Command("Xác định", Command.OK, 0);
                this.backCommand = new Command("Trở về", Command.BACK, 1);
                append(this.serialField);
                append(this.cardField);
                addCommand(this.backCommand);
                addCommand(this.okCommand);
                break;
            case 19:
                // Role name entry, prefilled from AccountSession.roleName. OK stores the name
                // there and submits it.
                this.mainField = new TextField("T\u00ean nh\u00e2n v\u1eadt: ", AccountSession.getInstance().roleName, 32, TextField.ANY);
                this.okCommand = new Command("Xác định", Command.OK, 0);
                this.backCommand = new Command("Trở về", Command.BACK, 1);
                setTitle("T\u00ean nh\u00e2n v\u1eadt: ");
                append(this.mainField);
                append("Vui l\u00f2ng nh\u1eadp 2 - 32 k\u00fd t\u1ef1 l\u00e0m t\u00ean nh\u00e2n v\u1eadt c\u1ee7a b\u1ea1n, ch\u1ec9 c\u00f3 th\u1ec3 bao g\u1ed3m c\u00e1c k\u00fd t\u1ef1 ti\u1ebfng Anh v\u00e0 ti\u1ebfng Vi\u1ec7t.");
                addCommand(this.backCommand);
                addCommand(this.okCommand);
                break;
            case 20:
                // Character name entry that always starts empty. OK dispatches by the
                // ClientSession screen id.
                this.mainField = new TextField("Tên nhân vật:", "", 32, TextField.ANY);
                this.okCommand = new Command("Xác định", Command.OK, 0);
                this.backCommand = new Command("Trở về", Command.BACK, 1);
                setTitle("Nhập tên hiệu");
                append(this.mainField);
                append("Vui l\u00f2ng nh\u1eadp 2 - 32 k\u00fd t\u1ef1 l\u00e0m t\u00ean nh\u00e2n v\u1eadt c\u1ee7a b\u1ea1n, ch\u1ec9 c\u00f3 th\u1ec3 bao g\u1ed3m c\u00e1c k\u00fd t\u1ef1, ti\u1ebfng Anh v\u00e0 ti\u1ebfng Vi\u1ec7t.");
                addCommand(this.backCommand);
                addCommand(this.okCommand);
                break;
            case 21:
                setTitle(GameState.getInstance().inputTitle);

                // One field per limit. fieldTexts supplies each label, so it needs at least as
                // many entries as fieldLimits. With no limits only the hint and commands are
                // shown.
                if (GameState.getInstance().fieldLimits != null && GameState.getInstance().fieldLimits.length > 0) {
                    this.extraFields = new TextField[GameState.getInstance().fieldLimits.length];
                    for (int i = 0; i < GameState.getInstance().fieldLimits.length; i++) {
                        // fieldTexts serves as the labels here. On OK the same GameState field is
                        // replaced by a new array holding the entered answers, so a later rebuild
                        // would use answers as labels.
                        this.extraFields[i] = new TextField(GameState.getInstance().fieldTexts[i], "", GameState.getInstance().fieldLimits[i], TextField.ANY);
                        append(this.extraFields[i]);
                    }
                }

                this.okCommand = new Command("Xác định", Command.OK, 0);
                this.backCommand = new Command("Trở về", Command.BACK, 1);
                append("Vui lòng nhập văn bản...");
                addCommand(this.backCommand);
                addCommand(this.okCommand);
                break;
            case 22:

                // The caller's subject becomes the title for every account mode. The mode-specific
                // fields are built below, and all modes share the same OK and back commands.
                setTitle(this.subject);

                switch (this.accountMode) {
                    case 1:

                        this.accountField = new TextField("Tên tài khoản:", "", 32, TextField.ANY);
                        this.passwordField = new TextField("Mật khẩu:", "", 32, TextField.ANY);
                        this.confirmPasswordField = new TextField("Xác nhận mật khẩu:", "", 32, TextField.ANY);
                        append(this.accountField);
                        append(this.passwordField);
                        append(this.confirmPasswordField);
                        append("Bạn nên sử dụng số điện thoại di động của mình để đăng ký mật khẩu tài khoản và thực hiện các ràng buộc điện thoại kịp thời để đảm bảo an toàn cho tài khoản.");
                        break;
                    case 0:

                        String playerName, loginKey;

                        // Prefills from GameState's saved login only when both account and
                        // password are saved. Otherwise it uses AccountSession's current pair,
                        // which openAccountForm reset just before.
                        if (GameState.getInstance().savedAccount != null && GameState.getInstance().savedPassword != null) {
                            playerName = GameState.getInstance().savedAccount;
                            loginKey = GameState.getInstance().savedPassword;
                        } else {
                            playerName = AccountSession.getInstance().account;
                            loginKey = AccountSession.getInstance().password;
                        }

                        this.accountField = new TextField("Tên tài khoản:", playerName, 32, TextField.ANY);
                        this.passwordField = new TextField("Mật khẩu:", loginKey, 32, TextField.ANY);
                        append(this.accountField);
                        append(this.passwordField);
                        break;
                    case 2:

                        // The account is prefilled from the session. The entered password is later
                        // compared with AccountSession.password before a phone number is bound.
                        this.accountField = new TextField("Tên tài khoản:", AccountSession.getInstance().account, 32, TextField.ANY);
                        this.passwordField = new TextField("Nhập mật khẩu của bạn:", "", 32, TextField.ANY);
                        // Phone fields take at most 11 characters with the PHONENUMBER constraint.
                        // commandAction requires exactly 11.
                        this.phoneField = new TextField("Nhập số điện thoại của bạn:", "", 11, TextField.PHONENUMBER);
                        this.confirmPhoneField = new TextField("Xác nhận số điện thoại di động:", "", 11, TextField.PHONENUMBER);
                        append(this.accountField);
                        append(this.passwordField);
                        append(this.phoneField);
                        append(this.confirmPhoneField);
                        break;
                    case 3:

                        this.accountField = new TextField("Nhập tên tài khoản:", "", 32, TextField.ANY);
                        append(this.accountField);
                        append("Để lấy lại mật khẩu, trước tiên bạn phải liên kết điện thoại. Chúng tôi sẽ gửi mật khẩu tài khoản của bạn đến điện thoại bị ràng buộc của bạn dưới dạng một tin nhắn ngắn. Tôi chúc bạn chơi game vui vẻ!");
                        break;
                    case 4:

                        // The old password typed here must equal AccountSession.password. The new
                        // password and its confirmation must match each other.
                        this.accountField = new TextField("Nhập tên tài khoản:", AccountSession.getInstance().account, 32, TextField.ANY);
                        this.passwordField = new TextField("Vui lòng nhập mật khẩu cũ:", "", 32, TextField.ANY);
                        this.newPasswordField = new TextField("Vui lòng nhập mật khẩu mới:", "", 32, TextField.ANY);
                        this.confirmNewPasswordField = new TextField("Vui lòng nhập lại mật khẩu mới của bạn:", "", 32, TextField.ANY);
                        append(this.accountField);
                        append(this.passwordField);
                        append(this.newPasswordField);
                        append(this.confirmNewPasswordField);
                        break;
                }

                this.okCommand = new Command("Xác định", Command.OK, 0);
                this.backCommand = new Command("Trở về", Command.BACK, 1);
                addCommand(this.backCommand);
                addCommand(this.okCommand);
                break;
            case 23:

                setTitle(this.subject);

                // Only types 0, 1 and 2 create fields. With any other type the fields keep
                // whatever references they held before, and those are appended.
                switch (this.subjectType) {
                    case 0:
                    case 2:

                        this.titleField = new TextField("Tiêu đề:", "", 32, TextField.ANY);
                        this.contentField = new TextField("Nội dung:", "", 5000, TextField.ANY);
                        break;
                    case 1:

                        String nickname, accountNumber;

                        // Prefills only when at least one saved value exists. When exactly one is
                        // null, that field starts empty, since TextField accepts null as initial
                        // text.
                        if (ChatConfig.savedAccount == null && ChatConfig.savedPassword == null) {
                            nickname = "";
                            accountNumber = "";
                        } else {
                            nickname = ChatConfig.savedAccount;
                            accountNumber = ChatConfig.savedPassword;
                        }

                        this.titleField = new TextField("T\u00ean nh\u00e2n v\u1eadt:", nickname, 32, TextField.ANY);
                        this.contentField = new TextField("M\u1eadt kh\u1ea9u:", accountNumber, 32, TextField.ANY);
                        break;
                }

                append(this.titleField);
                append(this.contentField);
                this.okCommand = new Command("Xác định", Command.OK, 0);
                this.backCommand = new Command("Trở về", Command.BACK, 1);
                addCommand(this.backCommand);
                addCommand(this.okCommand);
                break;
            case 40:

                // Chat compose. The name field starts with the private partner's name, and the
                // content starts from messageDraft so that text survives trips to the pickers.
                this.mainField = new TextField("Tên nhân vật:", this.recipientName, 32, TextField.ANY);
                this.contentField = new TextField("Nội dung:", this.messageDraft, 5000, TextField.ANY);
                this.okCommand = new Command("Xác định", Command.OK, 0);
                // The back command uses priority 10, which places it after the send, item, emote
                // and quick-phrase commands.
                this.backCommand = new Command("Trở về", Command.BACK, 10);

                // Counts the optional channels: one for a guild (non-empty guild name) and one for
                // a team (non-zero team id).
                byte extraChannels = 0;

                if (!CharacterData.player.guildName.equals("")) {
                    extraChannels++;
                }

                if (CharacterData.player.teamId != 0) {
                    extraChannels++;
                }

                // The four fixed entries come first, then guild, then team. A player in a guild
                // and a team gets six options: 0 to 3 fixed, 4 guild and 5 team. A player in a
                // team only gets five options, with team at 4.
                String[] channelOptions = new String[channelDescriptions.length + extraChannels];

                for (byte i = 0; i < channelDescriptions.length; i++) {
                    channelOptions[i] = channelDescriptions[i];
                }

                // Offset past the fixed entries. It ensures the team entry takes index 4 when
                // there is no guild entry and index 5 when there is one.
                byte channelIndex = 0;

                if (!CharacterData.player.guildName.equals("")) {
                    channelOptions[channelDescriptions.length + channelIndex] = "K\u00eanh: Bang h\u1ed9i - Ch\u1ec9 nh\u1eefng ng\u01b0\u1eddi trong c\u00f9ng m\u1ed9t bang m\u1edbi c\u00f3 th\u1ec3 nh\u00ecn th\u1ea5y.";
                    channelIndex++;
                }

                if (CharacterData.player.teamId != 0) {
                    channelOptions[channelDescriptions.length + channelIndex] = "K\u00eanh: Nh\u00f3m - Ch\u1ec9 nh\u1eefng ng\u01b0\u1eddi trong c\u00f9ng m\u1ed9t nh\u00f3m m\u1edbi c\u00f3 th\u1ec3 nh\u00ecn th\u1ea5y.";
                    channelIndex++;
                }

                this.channelChoice = new ChoiceGroup("Lựa chọn kênh:", Choice.EXCLUSIVE, channelOptions, null);

                // Context 5 preselects the team entry when the player has a team, at index 5 with
                // a guild or 4 without, and otherwise entry 1. Context 4 with a guild preselects
                // the guild entry at 4.
                if (GameState.getInstance().chatContext == 5) {
                    if (CharacterData.player.teamId != 0) {
                        if (CharacterData.player.guildName.length() <= 0) {
                            this.channelChoice.setSelectedIndex(4, true);
                        } else {
                            this.channelChoice.setSelectedIndex(5, true);
                        }
                    } else {
                        this.channelChoice.setSelectedIndex(1, true);
                    }
                } else if (GameState.getInstance().chatContext == 4 && CharacterData.player.guildName.length() > 0) {
                    this.channelChoice.setSelectedIndex(4, true);
                } else {
                    // Otherwise the last used channel picks the option. Channel 0 gives index 0, 1
                    // gives 2, 2 gives 3, and 10 gives 1. Channels 3 and 4 fall back to index 1
                    // when the player has no team or no guild. Any other value leaves the
                    // ChoiceGroup's default selection.
                    switch (GameState.getInstance().chatChannel) {
                        case 0:
                            this.channelChoice.setSelectedIndex(0, true);
                            break;
                        case 1:
                            this.channelChoice.setSelectedIndex(2, true);
                            break;
                        case 2:
                            this.channelChoice.setSelectedIndex(3, true);
                            break;
                        case 3:
                            if (CharacterData.player.teamId != 0) {
                                if (CharacterData.player.guildName.length() <= 0) {
                                    this.channelChoice.setSelectedIndex(4, true);
                                } else {
                                    this.channelChoice.setSelectedIndex(5, true);
                                }
                            } else {
                                this.channelChoice.setSelectedIndex(1, true);
                            }
                            break;
                        case 4:
                            if (CharacterData.player.guildName.length() <= 0) {
                                this.channelChoice.setSelectedIndex(1, true);
                            } else {
                                this.channelChoice.setSelectedIndex(4, true);
                            }
                            break;
                        case 10:
                            this.channelChoice.setSelectedIndex(1, true);
                            break;
                    }
                }

                // chatChannel 10 has no entry of its own in channelNames and uses entry 5. Other
                // values index the array directly, so they must stay between 0 and 5.
                if (GameState.getInstance().chatChannel == 10) {
                    setTitle(new StringBuffer().append("Bắt đầu một cuộc trò chuyện -").append(this.channelNames[5]).toString());
                } else {
                    setTitle(new StringBuffer().append("Bắt đầu một cuộc trò chuyện -").append(this.channelNames[GameState.getInstance().chatChannel]).toString());
                }

                // Content, name and channel are appended in this order. The OK handler's size()
                // check in commandAction relies on the form holding exactly these three items.
                append(this.contentField);
                append(this.mainField);
                append(this.channelChoice);
                this.addMoneyCommand = new Command("Chèn vật phẩm", Command.OK, 2);
                addCommand(this.addMoneyCommand);
                addCommand(this.backCommand);
                addCommand(this.okCommand);
                this.emoteCommand = new Command("Chèn cảm xúc", Command.OK, 1);
                addCommand(this.emoteCommand);

                // quick phrases are stored as label/text pairs; one command per label, at most five
                if (ChatConfig.quickPhrases != null) {

                    // One command per label/text pair, with any odd trailing entry ignored. Seven
                    // entries give three commands. The switch handles only counters 0 to 4, so
                    // pairs beyond the fifth get no command. The label is read from entry 2i and
                    // the inserted text from entry 2i+1.
                    byte tagCount = (byte) (ChatConfig.quickPhrases.length / 2);

                    for (byte i = 0; i < tagCount; i++) {
                        switch (i) {
                            case 0:
                                this.tagCommand1 = new Command(new StringBuffer().append("[").append(ChatConfig.quickPhrases[(i * 2)]).append("]").toString(), Command.OK, 3);
                                addCommand(this.tagCommand1);
                                break;

                            case 1:
                                this.tagCommand2 = new Command(new StringBuffer().append("[").append(ChatConfig.quickPhrases[(i * 2)]).append("]").toString(), Command.OK, 4);
                                addCommand(this.tagCommand2);
                                break;

                            case 2:
                                this.tagCommand3 = new Command(new StringBuffer().append("[").append(ChatConfig.quickPhrases[(i * 2)]).append("]").toString(), Command.OK, 5);
                                addCommand(this.tagCommand3);
                                break;

                            case 3:
                                this.tagCommand4 = new Command(new StringBuffer().append("[").append(ChatConfig.quickPhrases[(i * 2)]).append("]").toString(), Command.OK, 6);
                                addCommand(this.tagCommand4);
                                break;

                            case 4:
                                this.tagCommand5 = new Command(new StringBuffer().append("[").append(ChatConfig.quickPhrases[(i * 2)]).append("]").toString(), Command.OK, 7);
                                addCommand(this.tagCommand5);
                                break;
                        }
                    }
                }
                break;

            case 41:

                // Private chat to recipientName. There is no channel choice, and the send always
                // uses channel 0.
                this.contentField = new TextField("Nội dung:", this.messageDraft, 5000, TextField.ANY);
                this.okCommand = new Command("Xác định", Command.OK, 0);
                // The back command has type OK with priority 10 and is matched by reference in
                // commandAction.
                this.backCommand = new Command("Trở về", Command.OK, 10);
                this.addMoneyCommand = new Command("Chèn vật phẩm", Command.OK, 2);
                this.emoteCommand = new Command("Chèn cảm xúc", Command.OK, 1);
                setTitle(new StringBuffer().append("Bắt đầu một cuộc trò chuyện -").append(this.recipientName).toString());
                append(this.contentField);
                addCommand(this.okCommand);
                addCommand(this.backCommand);
                addCommand(this.emoteCommand);
                addCommand(this.addMoneyCommand);
                break;

            case 44:

                setTitle("Kênh Thế Giới");
                // World broadcast. The unlabelled content field starts from messageDraft so emote
                // insertions are kept.
                this.contentField = new TextField("", this.messageDraft, 5000, TextField.ANY);
                append(this.contentField);
                append("Kênh: Thế giới - Thông báo này sẽ được gửi cứ năm giây một lần trong kênh thế giới, tổng cộng ba lần.");
                this.okCommand = new Command("Gửi", Command.OK, 0);
                this.backCommand = new Command("Trở về", Command.BACK, 2);
                addCommand(this.okCommand);
                addCommand(this.backCommand);
                this.emoteCommand = new Command("Chèn cảm xúc", Command.OK, 1);
                addCommand(this.emoteCommand);
                break;
        }

        // The form is shown first and the listener attached after. Both happen for every id,
        // including ids that built nothing.
        ScreenManager.getInstance().show(this);
        setCommandListener(this);
    }

    /**
     * Removes every item and every known command so the next layout starts empty. Each part sits
     * in its own try, so a failure is printed and the rest still runs.
     */
    private void clearForm() {

        try {
            // Deletes from the last index down, so the indices still to be deleted stay valid
            // while earlier ones remain. The byte counter suits the small item counts these
            // layouts create.
            for (byte i = (byte) (size() - 1); i >= 0; i--) {
                delete(i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            removeCommand(this.okCommand);
            removeCommand(this.backCommand);
            removeCommand(this.emoteCommand);
            removeCommand(this.extraCommand);
            removeCommand(this.addMoneyCommand);
            removeCommand(this.tagCommand1);
            removeCommand(this.tagCommand2);
            removeCommand(this.tagCommand3);
            removeCommand(this.tagCommand4);
            removeCommand(this.tagCommand5);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles every command for the current screen. It first clears the old error ticker, then
     * validates input for screenId and acts on it. Each error path shows a ticker and returns with
     * the form still open, while success paths usually send a packet and close. Any exception
     * thrown while handling is printed and closes the form.
     */
    public void commandAction(Command command, Displayable displayable) {

        // Removes the previous error before handling the new command, so a ticker only ever
        // describes the latest attempt.
        setTicker(null);

        try {
            switch (this.screenId) {
                case -102:

                    // Back closes the NPC menu as well as the form.
                    if (command == this.backCommand) {
                        ClientSession.getInstance().closeMenu();
                        closeForm();
                        return;
                    }

                    if (command == this.okCommand) {

                        // The null check comes before any trim, and later reads of the title and
                        // content fields get their own null guards.
                        if (this.mainField.getString() == null) {
                            showError("Tên nhân vật không thể để trống!");
                            return;
                        }

                        // Rejects an ASCII or full-width space anywhere inside the trimmed name,
                        // so only leading and trailing blanks are tolerated.
                        if (this.mainField.getString().trim().indexOf(" ") != -1 || this.mainField.getString().trim().indexOf("　") != -1) {
                            showError("Không được sử dụng dấu cách!");
                            return;
                        }

                        // The length is taken after trimming. The field's maximum size of 32 keeps
                        // it within byte range.
                        byte recipientLength = (byte) this.mainField.getString().trim().length();

                        // A length at or below minInputLength - 1 is shorter than the minimum.
                        // With a minimum of 2, a one-character name fails and a two-character name
                        // passes. The field is emptied before the error shows.
                        if (recipientLength <= GameState.getInstance().minInputLength - 1) {
                            this.mainField.setString("");
                            showError(new StringBuffer().append("Nhập \u00edt nh\u1ea5t").append(GameState.getInstance().minInputLength).append("Trong các nhân vật").toString());
                            return;
                        }

                        // Compares the untrimmed text with the player's own name, so the same name
                        // with surrounding blanks passes this check.
                        if (this.mainField.getString().equals(CharacterData.player.name)) {
                            this.mainField.setString("");
                            showError("T\u00ean nh\u00e2n v\u1eadt \u0111\u00e3 \u0111\u01b0\u1ee3c s\u1eed d\u1ee5ng!");
                            return;
                        }

                        // A name longer than maxInputLength makes the handler return with no
                        // ticker, leaving the form open.
                        if (recipientLength > GameState.getInstance().maxInputLength) {
                            return;
                        }

                        String recipientText = this.mainField.getString().trim();
                        String title = "";

                        if (this.titleField.getString() != null) {
                            title = this.titleField.getString().trim();
                        }

                        String content = "";

                        if (this.contentField.getString() != null) {
                            content = this.contentField.getString().trim();
                        }

                        // Without a current NPC nothing is sent, and the menu and form simply
                        // close below.
                        if (GameState.getInstance().currentNpc != null) {

                            // The top of dialogStack is the NPC exchange this answer belongs to,
                            // so the stack must not be empty when an NPC is set.
                            byte recipientCount = (byte) GameState.getInstance().dialogStack.size();
                            MessageThread messageThread = (MessageThread) GameState.getInstance().dialogStack.elementAt(recipientCount - 1);
                            int itemId = 0;
                            byte chatSubType = 0;

                            short channelIndex;

                            // Threads of type 10 and 11 take their row from ClientSession's
                            // selected index, and all others from GameState.menuIndex.
                            if (messageThread.type != 10 && messageThread.type != 11) {
                                channelIndex = (short) GameState.getInstance().menuIndex;
                            } else {
                                channelIndex = ClientSession.getInstance().getSelectedIndex();
                            }

                            // While the chosen row has steps after the current one, the name is
                            // kept in GameState.enteredName and the next dialog step is shown
                            // instead of sending. For a row of three steps starting at dialogStep
                            // 0, the first two submissions show steps 0 and 1 and leave dialogStep
                            // at 2. The third submission sends, since 3 < 3 fails.
                            if (messageThread != null && messageThread.steps != null && messageThread.steps[channelIndex] != null && GameState.getInstance().dialogStep + 1 < messageThread.steps[channelIndex].length) {

                                GameState.getInstance().enteredName = recipientText;
                                String npcName = messageThread.steps[channelIndex][GameState.getInstance().dialogStep].text;
                                chatSubType = messageThread.steps[channelIndex][GameState.getInstance().dialogStep].kind;
                                ClientSession.getInstance().showNpcDialog(npcName, 0, channelIndex, chatSubType, 0);
                                GameState.getInstance().dialogStep++;

                            } else {

                                // A stack with one entry sends the option id of the chosen row,
                                // and deeper stacks send the thread's actionId.
                                if (recipientCount == 1) {
                                    itemId = messageThread.optionIds[channelIndex];
                                } else {
                                    itemId = messageThread.actionId;
                                }

                                chatSubType = messageThread.npcType;
                                int targetId = GameState.getInstance().currentNpc.npcId;

                                // An attached item takes precedence over money. It is sent with
                                // its type id and a count of at least 1, and its name replaces the
                                // title only when the title field returned null.
                                if (GameState.getInstance().attachmentItems != null) {

                                    ChatPlayer chatPlayer = (ChatPlayer) GameState.getInstance().attachmentItems.get(new Integer(GameState.getInstance().itemBag.getSelectedId()));

                                    if (this.titleField.getString() == null) {
                                        title = chatPlayer.name;
                                    }

                                    PacketSender.getInstance().sendItemMail(targetId, chatSubType, itemId, (byte) 0, GameState.getInstance().itemBag.getSelectedId(), chatPlayer.typeId, GameState.getInstance().attachCount == 0 ? 1 : GameState.getInstance().attachCount, recipientText, title, content);

                                } else {

                                    // Without an item, type 10 threads send the name as plain NPC
                                    // text. Otherwise a non-zero attachCount sends money mail,
                                    // titled with a fixed word when the title is null, and
                                    // anything else sends the selected option with the name.
                                    if (messageThread.type == 10) {
                                        PacketSender.getInstance().sendNpcText(targetId, chatSubType, itemId, recipientText);
                                    } else {
                                        if (GameState.getInstance().attachCount != 0) {

                                            if (this.titleField.getString() == null) {
                                                title = "Bạc";
                                            }

                                            PacketSender.getInstance().sendMoneyMail(targetId, chatSubType, itemId, (byte) 3, GameState.getInstance().attachCount, recipientText, title, content);

                                        } else {
                                            PacketSender.getInstance().sendNpcOption(targetId, chatSubType, itemId, (byte) ClientSession.getInstance().getSelectedIndex(), recipientText);
                                        }
                                    }
                                }

                                // Puts the overlay into its waiting state once a request has been
                                // sent. The dialog-step branch above skips this, since it sends
                                // nothing.
                                ScreenOverlay.getInstance().setWaiting(true);
                            }
                        }

                        // Every OK path that gets past validation ends here, including the no-NPC
                        // case and the case that only showed a dialog step.
                        ClientSession.getInstance().closeMenu();
                        closeForm();
                        return;
                    }

                    if (command == this.addMoneyCommand) {
                        // mailMode 1 marks that the bag was opened from this screen. leaveForm
                        // keeps this instance, so the reused -102 fields still hold the typed text
                        // when the screen is rebuilt.
                        GameState.getInstance().mailMode = 1;
                        ClientSession.getInstance().bagPanel.selectTab((byte) 0);
                        int targetId = GameState.getInstance().currentNpc.npcId;
                        PacketSender.getInstance().requestBag(targetId, (byte) 1, 800001);
                        leaveForm();
                    }

                    return;
                case -101:

                    if (command == this.backCommand) {
                        closeForm();
                        return;
                    }

                    if (command == this.okCommand) {

                        // Only an empty name after trimming is rejected. The field's 32-character
                        // limit bounds the length from above.
                        byte storeNameLength = (byte) this.mainField.getString().trim().length();

                        if (storeNameLength <= 0) {
                            this.mainField.setString("");
                            showError("Tên cửa hàng không được để trống!");
                            return;
                        }

                        // Stores the trimmed name in the session. Nothing is sent from here.
                        ClientSession.getInstance().shopName = this.mainField.getString().trim();
                        closeForm();
                        return;
                    }

                    return;
                case -100:

                    if (command == this.backCommand) {
                        closeForm();
                        return;
                    }

                    if (command == this.okCommand) {

                        // Unlike -102, the space check looks at the untrimmed text, so a leading
                        // or trailing space is rejected as well.
                        if (this.mainField.getString().indexOf(" ") != -1 || this.mainField.getString().indexOf("　") != -1) {
                            showError("Không thể chứa dấu cách!");
                            return;
                        }

                        byte nameLength = (byte) this.mainField.getString().trim().length();

                        // Same minimum rule as -102: with a minimum of 3, names of 0 to 2
                        // characters are cleared and rejected.
                        if (nameLength <= GameState.getInstance().minInputLength - 1) {
                            this.mainField.setString("");
                            showError(new StringBuffer().append("Nhập \u00edt nh\u1ea5t").append(GameState.getInstance().minInputLength).append("Trong các nhân vật").toString());
                            return;
                        }

                        if (this.mainField.getString().equals(CharacterData.player.name)) {
                            this.mainField.setString("");
                            showError("Tên này đã được sử dụng!");
                            return;
                        }

                        // Too long returns silently, as on -102.
                        if (nameLength > GameState.getInstance().maxInputLength) {
                            return;
                        }


                        String recipientText;
                        recipientText = this.mainField.getString().trim();

                        if (GameState.getInstance().currentNpc != null) {

                            int itemId = 0;
                            byte recipientCount = (byte) GameState.getInstance().dialogStack.size();
                            MessageThread messageThread = (MessageThread) GameState.getInstance().dialogStack.elementAt(recipientCount - 1);
                            byte chatSubType = 0;

                            short slotIndex;

                            // Row selection and the dialog-step handling match -102, and only the
                            // attachment and money sends below differ.
                            if (messageThread.type != 10 && messageThread.type != 11) {
                                slotIndex = (short) GameState.getInstance().menuIndex;
                            } else {
                                slotIndex = ClientSession.getInstance().getSelectedIndex();
                            }

                            if (messageThread != null && messageThread.steps != null && messageThread.steps[slotIndex] != null && GameState.getInstance().dialogStep + 1 < messageThread.steps[slotIndex].length) {

                                GameState.getInstance().enteredName = recipientText;
                                String npcName = messageThread.steps[slotIndex][GameState.getInstance().dialogStep].text;
                                chatSubType = messageThread.steps[slotIndex][GameState.getInstance().dialogStep].kind;
                                ClientSession.getInstance().showNpcDialog(npcName, 0, slotIndex, chatSubType, 0);
                                GameState.getInstance().dialogStep++;

                            } else {

                                if (recipientCount == 1) {
                                    itemId = messageThread.optionIds[slotIndex];
                                } else {
                                    itemId = messageThread.actionId;
                                }

                                chatSubType = messageThread.npcType;
                                int targetId = GameState.getInstance().currentNpc.npcId;

                                // Here the attached item key comes from
                                // ClientSession.getSelectedItemKey rather than the item bag, and
                                // title and content are sent empty.
                                if (GameState.getInstance().attachmentItems != null) {

                                    ChatPlayer chatPlayer = (ChatPlayer) GameState.getInstance().attachmentItems.get(new Integer(ClientSession.getInstance().getSelectedItemKey()));
                                    PacketSender.getInstance().sendItemMail(targetId, chatSubType, itemId, (byte) 0, ClientSession.getInstance().getSelectedItemKey(), chatPlayer.typeId, GameState.getInstance().attachCount == 0 ? 1 : GameState.getInstance().attachCount, recipientText, "", "");

                                } else {

                                    if (messageThread.type == 10) {
                                        PacketSender.getInstance().sendNpcText(targetId, chatSubType, itemId, recipientText);
                                    } else {

                                        // Money mail here passes the selected index where -102
                                        // passes a fixed 3.
                                        if (GameState.getInstance().attachCount != 0) {
                                            PacketSender.getInstance().sendMoneyMail(targetId, chatSubType, itemId, (byte) ClientSession.getInstance().getSelectedIndex(), GameState.getInstance().attachCount, recipientText, "", "");
                                        } else {
                                            PacketSender.getInstance().sendNpcOption(targetId, chatSubType, itemId, (byte) ClientSession.getInstance().getSelectedIndex(), recipientText);
                                        }
                                    }
                                }

                                ScreenOverlay.getInstance().setWaiting(true);
                            }
                        }

                        closeForm();
                        return;
                    }

                    return;
                case -71:

                    if (command == this.backCommand) {
                        closeForm();
                        return;
                    }

                    if (command == this.okCommand) {
                        // Rejects text that is blank after trimming, and sends the trimmed text to
                        // the stored recipient.
                        if (this.contentField.getString().trim().length() < 1) {
                            showError("Nội dung không thể để trống!");
                            return;
                        }

                        PacketSender.getInstance().sendGmReply(this.recipientName, this.contentField.getString().trim());
                        closeForm();
                        return;
                    }

                    return;
                case -70:

                    if (command == this.backCommand) {
                        closeForm();
                        return;
                    }

                    if (command == this.okCommand) {

                        if (this.contentField.getString().trim().length() < 1) {
                            showError("Nội dung không thể để trống!");
                            return;
                        }

                        // Categories are sent 1-based, so the first popup entry goes out as 1. The
                        // emptiness check uses trimmed text, but the untrimmed text is sent.
                        PacketSender.getInstance().sendGmRequest((byte) (this.channelChoice.getSelectedIndex() + 1), this.contentField.getString());
                        closeForm();
                        return;
                    }

                    return;
                case -48:

                    // Only back is handled here. The OK and emote commands added for -48 fall
                    // through to the return.
                    if (command == this.backCommand) {
                        closeForm();
                    }

                    return;
                case -44:

                    if (command == this.backCommand) {
                        closeForm();
                        return;
                    }

                    if (command == this.okCommand) {

                        // The title is checked first, so a reply whose subject is empty fails here
                        // even though its title field is not shown.
                        if (this.titleField.getString().trim().length() < 1) {
                            showError("Chủ đề không thể để trống!");
                            return;
                        }

                        if (this.contentField.getString().trim().length() < 1) {
                            showError("Nội dung không thể để trống!");
                            return;
                        }

                        // Waiting is set before the post is sent, and any pending popup is
                        // dismissed afterwards.
                        ScreenOverlay.getInstance().setWaiting(true);

                        // Articles send "0" as the target and replies send the stored
                        // replyTargetId. Both send the current board id narrowed to short.
                        if (this.mode == 0) {
                            PacketSender.getInstance().sendPost("0", this.titleField.getString(), this.contentField.getString(), (short) GameState.getInstance().boardId);
                        } else if (this.mode == 1) {
                            PacketSender.getInstance().sendPost(this.replyTargetId, this.titleField.getString(), this.contentField.getString(), (short) GameState.getInstance().boardId);
                        }

                        if (ScreenOverlay.getInstance().pendingPopup != null) {
                            ScreenOverlay.getInstance().pendingPopup.dismiss();
                            ScreenOverlay.getInstance().pendingPopup = null;
                        }

                        closeForm();
                        return;

                    }

                    return;
                case -42:

                    if (command == this.backCommand) {

                        // Back drops the whole dialog stack and then reopens the NPC and its mail
                        // screen. closeForm runs first, so the screens opened next are shown over
                        // the overlay it switched to.
                        GameState.getInstance().dialogStack = null;

                        closeForm();
                        String title = GameState.getInstance().currentNpc.getTitle();
                        ClientSession.getInstance().setNpcHeader(title, GameState.getInstance().currentNpc.headId);
                        PacketSender.getInstance().openNpc(GameState.getInstance().currentNpc.npcId);
                        ClientSession.getInstance().openScreen((byte) 1, "Quản lý thư");
                        return;
                    }

                    if (command == this.okCommand) {

                        if (this.mainField.getString() == null) {
                            showError("Bi\u1ec7t hi\u1ec7u kh\u00f4ng th\u1ec3 \u0111\u1ec3 tr\u1ed1ng!");
                            return;
                        }

                        // A recipient of one character or fewer is cleared and rejected, while two
                        // characters pass.
                        if (this.mainField.getString() != null && this.mainField.getString().trim().length() <= 1) {
                            mainField.setString("");
                            showError("T\u00ean hi\u1ec7u ph\u1ea3i l\u1edbn h\u01a1n 2 k\u00fd t\u1ef1!");
                            return;
                        }

                        // The title and content checks run only when getString returns non-null.
                        if (this.titleField.getString() != null && this.titleField.getString().trim().length() < 1) {
                            showError("Chủ đề không thể để trống!");
                            return;
                        }

                        if (this.contentField.getString() != null && this.contentField.getString().trim().length() < 1) {
                            showError("Nội dung không thể để trống!");
                            return;
                        }

                        // Picks the row the same way as -102, with the condition inverted: types
                        // 10 and 11 use the selected index and all others use menuIndex.
                        byte which = (byte) GameState.getInstance().dialogStack.size();
                        MessageThread messageThread = (MessageThread) GameState.getInstance().dialogStack.elementAt(which - 1);
                        int itemId = 0;
                        short itemIndex;

                        if (messageThread.type == 10 || messageThread.type == 11) {
                            itemIndex = ClientSession.getInstance().getSelectedIndex();
                        } else {
                            itemIndex = (short) GameState.getInstance().menuIndex;
                        }

                        if (which == 1) {
                            itemId = messageThread.optionIds[itemIndex];
                        } else {
                            itemId = messageThread.actionId;
                        }

                        int targetId = GameState.getInstance().currentNpc.npcId;
                        // Sends the untrimmed field texts. mailMode is reset to 0 once the mail is
                        // sent.
                        PacketSender.getInstance().sendNpcMail(targetId, (byte) 20, itemId, (byte) 5, this.mainField.getString(), this.titleField.getString(), this.contentField.getString());
                        GameState.getInstance().mailMode = 0;
                        ClientSession.getInstance().closeMenu();
                        closeForm();
                        return;
                    }

                    if (command == this.addMoneyCommand) {
                        int targetId;
                        // mailMode 0 here differs from the 1 set on -102, marking the bag as
                        // opened from this mail screen. leaveForm keeps the instance.
                        GameState.getInstance().mailMode = 0;
                        targetId = GameState.getInstance().currentNpc.npcId;
                        PacketSender.getInstance().requestBag(targetId, (byte) 1, 800001);
                        leaveForm();
                        return;
                    }

                    return;
                case -37:

                    if (command == this.backCommand) {
                        closeForm();
                        return;
                    }

                    if (command == this.okCommand) {

                        // Requires at least two characters after trimming. The title and content
                        // need at least one each.
                        if (this.mainField.getString().trim().length() <= 1) {
                            this.mainField.setString("");
                            showError("T\u00ean hi\u1ec7u ph\u1ea3i nhi\u1ec1u h\u01a1n 2 k\u00fd t\u1ef1!");
                            return;
                        }

                        if (this.titleField.getString().trim().length() < 1) {
                            showError("Ch\u1ee7 \u0111\u1ec1 kh\u00f4ng th\u1ec3 \u0111\u1ec3 tr\u1ed1ng!");
                            return;
                        }

                        if (this.contentField.getString().trim().length() < 1) {
                            showError("N\u1ed9i dung kh\u00f4ng th\u1ec3 \u0111\u1ec3 tr\u1ed1ng!");
                            return;
                        }

                        // Sends untrimmed texts directly, with no NPC involved, then resets
                        // mailMode and closes the menu.
                        PacketSender.getInstance().sendMail(this.mainField.getString(), this.titleField.getString(), this.contentField.getString());
                        GameState.getInstance().mailMode = 0;
                        ClientSession.getInstance().closeMenu();
                        closeForm();
                        return;
                    }

                    return;
                case -23:

                    if (command == this.backCommand) {
                        closeForm();
                        return;
                    }

                    if (command == this.okCommand) {

                        byte playerNameLength = (byte) this.mainField.getString().trim().length();

                        if (playerNameLength <= 0) {
                            this.mainField.setString("");
                            showError("T\u00ean nh\u00e2n v\u1eadt kh\u00f4ng \u0111\u01b0\u1ee3c \u0111\u1ec3 tr\u1ed1ng!");
                            return;
                        }

                        // The trimmed target is stored before the next screen opens, so that
                        // screen can read it from GameState.
                        GameState.getInstance().topUpTarget = this.mainField.getString().trim();

                        // Mode 4 and state 3 are applied only when no overlay dialog is active.
                        if (ScreenOverlay.getInstance().activeDialog == null) {
                            ScreenManager.getInstance().setMode(4);
                            ScreenManager.getInstance().setState((byte) 3);
                        }

                        ClientSession.getInstance().openScreen((byte) -24, "为他人充值");
                        closeForm();
                        return;
                    }

                    return;
                case -19:

                    if (command == this.backCommand) {
                        closeForm();
                        return;
                    }

                    if (command == this.okCommand) {

                        byte serialLength = (byte) this.serialField.getString().trim().length();
                        byte cardLength = (byte) this.cardField.getString().trim().length();

                        // Either part missing clears both fields before the error.
                        if (serialLength <= 0 || cardLength <= 0) {
                            this.serialField.setString("");
                            this.cardField.setString("");
                            showError("Mã thẻ không được để trống!");
                            return;
                        }

                        // Both trimmed values are kept in GameState for the confirmation screen
                        // -20 and for prefilling this screen again.
                        GameState.getInstance().cardSerial = this.serialField.getString().trim();
                        GameState.getInstance().cardCode = this.cardField.getString().trim();

                        if (ScreenOverlay.getInstance().activeDialog == null) {
                            ScreenManager.getInstance().setState((byte) 3);
                        }

                        ClientSession.getInstance().openScreen((byte) -20, "Xác nhận nạp tiền");
                        closeForm();
                        return;
                    }

                    return;
                case 19:

                    if (command == this.backCommand) {
                        closeForm();
                        return;
                    }

                    if (command == this.okCommand) {

                        // Spaces are rejected anywhere in the untrimmed text, including the ends.
                        if (this.mainField.getString().indexOf(" ") != -1 || this.mainField.getString().indexOf("　") != -1) {
                            showError("Tên không được chứa dấu cách!");
                            return;
                        }

                        byte nicknameLength = (byte) this.mainField.getString().trim().length();

                        // A name of one character or fewer is cleared and rejected.
                        if (nicknameLength <= 1) {
                            this.mainField.setString("");
                            showError("Tên phải lớn hơn 2 ký tự!");
                            return;
                        }

                        // The same-name check applies only when ServerConfig.loginMode is 1.
                        if (ServerConfig.loginMode == 1 && this.mainField.getString().equals(CharacterData.player.name)) {
                            mainField.setString("");
                            showError("T\u00ean n\u00e0y \u0111\u00e3 \u0111\u01b0\u1ee3c s\u1eed d\u1ee5ng!");
                            return;
                        }

                        // More than 32 characters returns silently, though the field's own limit
                        // of 32 keeps this from being reached through normal input.
                        if (nicknameLength > 32) {
                            return;
                        }

                        String nickname = this.mainField.getString().trim();
                        // The name is stored in AccountSession before closeForm, because
                        // resetFields discards the field that held it.
                        AccountSession.getInstance().roleName = nickname;
                        AccountSession.getInstance().nameState = 1;

                        if (ServerConfig.loginMode != 1) {
                        }

                        closeForm();
                        AccountSession.getInstance().submitRoleName();
                        return;
                    }

                    return;
                case 20:

                    if (command == this.backCommand) {
                        closeForm();
                        return;
                    }

                    if (command == this.okCommand) {

                        if (this.mainField.getString().indexOf(" ") != -1 || this.mainField.getString().indexOf("　") != -1) {
                            showError("Tên nhân vật không được chứa dấu cách!");
                            return;
                        }

                        byte nicknameLength = (byte) this.mainField.getString().trim().length();

                        if (nicknameLength <= 1) {
                            mainField.setString("");
                            showError("Tên phải nhiều hơn 2 ký tự!");
                            return;
                        }

                        if (ServerConfig.loginMode == 1 && this.mainField.getString().equals(CharacterData.player.name)) {
                            mainField.setString("");
                            showError("Tên nhân vật đã được sử dụng!");
                            return;
                        }

                        if (nicknameLength > 32) {
                            return;
                        }

                        String charName = this.mainField.getString().trim();

                        // The name is sent only when an overlay dialog is active. The current
                        // ClientSession screen then chooses the request: a name request, one of
                        // three relation requests, a request by name or a lookup. Other screen ids
                        // send nothing, but the form still closes.
                        if (ScreenOverlay.getInstance().activeDialog != null) {

                            switch (ClientSession.getInstance().getScreenId()) {
                                case -50:
                                    PacketSender.getInstance().sendNameRequest((byte) 1, charName);
                                    break;
                                case -33:
                                    PacketSender.getInstance().sendRelationRequest((byte) 2, (byte) 3, charName);
                                    break;
                                case -32:
                                    PacketSender.getInstance().sendRelationRequest((byte) 2, (byte) 2, charName);
                                    break;
                                case -31:
                                    PacketSender.getInstance().sendRelationRequest((byte) 2, (byte) 1, charName);
                                    break;
                                case 34:
                                    PacketSender.getInstance().requestByName(charName);
                                    break;
                                case 35:
                                    PacketSender.getInstance().lookupByName(charName);
                                    break;
                            }
                        }

                        closeForm();
                        return;
                    }

                    return;
                case 21:

                    if (command == this.backCommand) {

                        // Back removes the top of dialogStack, which drops the NPC step that asked
                        // for this input.
                        int lastIndex = GameState.getInstance().dialogStack.size();
                        GameState.getInstance().dialogStack.removeElementAt(lastIndex - 1);
                        closeForm();
                        return;
                    }

                    if (command == this.okCommand) {

                        boolean isValid = true;

                        if (GameState.getInstance().fieldLimits != null && GameState.getInstance().fieldLimits.length > 0) {

                            int fieldCount = GameState.getInstance().fieldLimits.length;

                            if (fieldCount > 0) {

                                // A fresh answers array replaces the labels before validation
                                // starts.
                                GameState.getInstance().fieldTexts = new String[fieldCount];

                                for (int i = 0; i < fieldCount; i++) {

                                    byte contentLength = (byte) this.extraFields[i].getString().trim().length();

                                    // Each answer needs from 1 up to its own limit of characters.
                                    // The first failure stops the loop and nothing is sent,
                                    // leaving later entries of the new array null.
                                    if (contentLength <= 0 || contentLength > GameState.getInstance().fieldLimits[i]) {
                                        isValid = false;
                                        showError("Nội dung không thể để trống!");
                                        break;
                                    }

                                    GameState.getInstance().fieldTexts[i] = this.extraFields[i].getString().trim();
                                }

                            }

                            if (isValid) {

                                // Sends the script id together with the top thread's npcType and
                                // actionId and all answers, then pops that thread.
                                short itemId = (short) GameState.getInstance().scriptId;
                                int recipientCount = GameState.getInstance().dialogStack.size();
                                MessageThread messageThread = (MessageThread) GameState.getInstance().dialogStack.elementAt(recipientCount - 1);
                                PacketSender.getInstance().sendFormInput(itemId, messageThread.npcType, messageThread.actionId, GameState.getInstance().fieldTexts);
                                GameState.getInstance().dialogStack.removeElementAt(recipientCount - 1);
                                closeForm();
                            }

                            return;
                        }
                    }

                    return;
                case 22:

                    if (command == this.backCommand) {

                        closeForm();

                        // Back with a pending relogin logs in again with ChatConfig's saved
                        // credentials when an account is saved. The flag is cleared either way.
                        if (GameState.getInstance().pendingRelogin) {
                            if (ChatConfig.savedAccount != null) {
                                ScreenOverlay.getInstance().setWaiting(true);
                                PacketSender.getInstance().login(ChatConfig.savedAccount, ChatConfig.savedPassword, (byte) 2);
                            }

                            GameState.getInstance().pendingRelogin = false;
                        }

                        // Backing out of the login layout still sets loginState 3, the same state
                        // a successful OK sets.
                        if (this.accountMode == 0) {
                            AccountSession.getInstance().loginState = 3;
                        }

                        return;
                    }

                    if (command == this.okCommand) {
                        switch (this.accountMode) {
                            case 0: {

                                // Spaces are checked in the trimmed texts, so only inner blanks
                                // are caught. The length and character checks below then work on
                                // the trimmed values.
                                if (this.accountField.getString().trim().indexOf(" ") != -1 || this.accountField.getString().trim().indexOf("　") != -1 || this.passwordField.getString().trim().indexOf(" ") != -1 || this.passwordField.getString().trim().indexOf("　") != -1) {
                                    showError("Tài khoản hoặc mật khẩu không thể chứa dấu cách!");
                                    return;
                                }

                                byte accountLength = (byte) this.accountField.getString().trim().length();
                                byte passwordLength = (byte) this.passwordField.getString().trim().length();
                                String accountText = this.accountField.getString().trim();
                                String passwordText = this.passwordField.getString().trim();
                                boolean isValid = true;

                                // Both lengths must be from 6 to 32 inclusive. For example, 5 and
                                // 33 fail while 6 and 32 pass.
                                if (accountLength < 6 || 32 < accountLength || passwordLength < 6 || 32 < passwordLength) {
                                    isValid = false;
                                    showError("Tên tài khoản và mật khẩu có độ dài từ 6 - 32 ký tự");
                                    return;
                                }

                                if (StringValidator.hasInvalidChars(accountText)) {
                                    isValid = false;
                                    showError("Tài khoản chỉ có thể bao gồm các chữ cái và số!");
                                    return;
                                }

                                if (StringValidator.hasInvalidChars(passwordText)) {
                                    isValid = false;
                                    showError("Mật khẩu chỉ có thể bao gồm các chữ cái và số!");
                                    return;
                                }

                                // On success the trimmed pair goes into both GameState's saved
                                // login and AccountSession before the form closes.
                                if (isValid) {
                                    GameState.getInstance().savedAccount = accountText;
                                    GameState.getInstance().savedPassword = passwordText;
                                    AccountSession.getInstance().account = accountText;
                                    AccountSession.getInstance().password = passwordText;
                                    closeForm();
                                    AccountSession.getInstance().loginState = 3;
                                }

                                return;
                            }
                            case 1: {

                                if (this.accountField.getString().trim().indexOf(" ") != -1 || this.accountField.getString().trim().indexOf("　") != -1 || this.passwordField.getString().trim().indexOf(" ") != -1 || this.passwordField.getString().trim().indexOf("　") != -1) {
                                    showError("Tài khoản hoặc mật khẩu không thể chứa dấu cách!");
                                    return;
                                }

                                byte accountLength = (byte) this.accountField.getString().trim().length();
                                byte confirmPasswordLength = (byte) this.passwordField.getString().trim().length();
                                byte duplicatePasswordLength = (byte) this.confirmPasswordField.getString().trim().length();
                                String accountText = this.accountField.getString().trim();
                                String passwordText = this.passwordField.getString().trim();
                                String confirmPasswordText = this.confirmPasswordField.getString().trim();
                                boolean isValid = true;

                                // Only the first password's length is range-checked here. The
                                // confirmation must then match it in length and text.
                                if (accountLength < 6 || 32 < accountLength || confirmPasswordLength < 6 || 32 < confirmPasswordLength) {
                                    isValid = false;
                                    showError("Tên tài khoản và mật khẩu có độ dài từ 6 - 32 ký tự");
                                    return;
                                }

                                if (StringValidator.hasInvalidChars(accountText)) {
                                    isValid = false;
                                    showError("Tài khoản chỉ có thể bao gồm các chữ cái và số!");
                                    return;
                                }

                                // Both passwords must pass the character check before the match
                                // test. Failing it skips to the character error after this block.
                                if (!StringValidator.hasInvalidChars(passwordText) && !StringValidator.hasInvalidChars(confirmPasswordText)) {

                                    if (confirmPasswordLength != duplicatePasswordLength || !passwordText.equals(confirmPasswordText)) {
                                        isValid = false;
                                        showError("Các mật khẩu là khác nhau!");
                                        return;
                                    }

                                    if (isValid) {
                                        AccountSession.getInstance().account = accountText;
                                        AccountSession.getInstance().password = passwordText;
                                        closeForm();
                                        ScreenOverlay.getInstance().setWaiting(true);
                                        // The request type is set before register is called. The
                                        // third argument is the literal text "null".
                                        PacketSender.getInstance().setRequestType((byte) 2);
                                        PacketSender.getInstance().register(AccountSession.getInstance().account, AccountSession.getInstance().password, "null");
                                    }

                                    return;
                                }

                                isValid = false;
                                showError("Mật khẩu chỉ có thể bao gồm các chữ cái và số!");
                                return;
                            }
                            case 2: {

                                if (this.accountField.getString().trim().indexOf(" ") != -1 || this.accountField.getString().trim().indexOf("　") != -1 || this.passwordField.getString().trim().indexOf(" ") != -1 || this.passwordField.getString().trim().indexOf("　") != -1) {
                                    showError("Tài khoản hoặc mật khẩu không thể chứa dấu cách");
                                    return;
                                }

                                byte accountLength = (byte) this.accountField.getString().trim().length();
                                byte passwordLength = (byte) this.passwordField.getString().trim().length();
                                byte phoneLength = (byte) this.phoneField.getString().trim().length();
                                byte confirmPhoneLength = (byte) this.confirmPhoneField.getString().trim().length();
                                String accountText = this.accountField.getString().trim();
                                String passwordText = this.passwordField.getString().trim();
                                String phoneText = this.phoneField.getString().trim();
                                String confirmPhoneText = this.confirmPhoneField.getString().trim();
                                boolean isValid = true;

                                if (accountLength < 6 || 32 < accountLength || passwordLength < 6 || 32 < passwordLength) {
                                    isValid = false;
                                    showError("Tên tài khoản và mật khẩu có độ dài từ 6 - 32 ký tự");
                                    return;
                                }

                                if (StringValidator.hasInvalidChars(accountText)) {
                                    isValid = false;
                                    showError("Tài khoản chỉ có thể bao gồm các chữ cái và số");
                                    return;
                                }

                                if (StringValidator.hasInvalidChars(passwordText)) {
                                    isValid = false;
                                    showError("Mật khẩu chỉ có thể bao gồm các chữ cái và số");
                                    return;
                                }

                                // The password must equal the one already held in AccountSession
                                // before a phone can be bound.
                                if (!passwordText.equals(AccountSession.getInstance().password)) {
                                    isValid = false;
                                    showError("Sai mật khẩu");
                                    return;
                                }

                                // Both numbers must be exactly 11 characters, matching the field
                                // size.
                                if (phoneLength != 11 || confirmPhoneLength != 11) {
                                    isValid = false;
                                    showError("Số điện thoại di động không chính xác");
                                    return;
                                }

                                if (StringValidator.hasInvalidChars(phoneText) || StringValidator.hasInvalidChars(confirmPhoneText)) {
                                    isValid = false;
                                    showError("Số điện thoại di động không chính xác");
                                    return;
                                }

                                if (phoneLength != confirmPhoneLength || !phoneText.equals(confirmPhoneText)) {
                                    isValid = false;
                                    showError("Số điện thoại di động là khác nhau");
                                    return;
                                }

                                if (isValid) {

                                    closeForm();
                                    ScreenOverlay.getInstance().setWaiting(true);
                                    // Sends the confirmation number, which equals the first by the
                                    // check above. A pending relogin then follows with
                                    // ChatConfig's saved credentials.
                                    PacketSender.getInstance().bindPhone(accountText, passwordText, confirmPhoneText);

                                    if (GameState.getInstance().pendingRelogin) {
                                        if (ChatConfig.savedAccount != null) {
                                            ScreenOverlay.getInstance().setWaiting(true);
                                            PacketSender.getInstance().login(ChatConfig.savedAccount, ChatConfig.savedPassword, (byte) 2);
                                        }

                                        GameState.getInstance().pendingRelogin = false;
                                    }

                                    return;
                                }

                                return;
                            }
                            case 3: {

                                if (this.accountField.getString().trim().indexOf(" ") != -1 || this.accountField.getString().trim().indexOf("　") != -1) {
                                    showError("Tài khoản hoặc mật khẩu không thể chứa dấu cách!");
                                    return;
                                }

                                byte accountLength = (byte) this.accountField.getString().trim().length();
                                String accountText = this.accountField.getString().trim();
                                boolean isValid = true;

                                // Recovery needs only the account, 6 to 32 characters, made of
                                // allowed characters.
                                if (accountLength < 6 || accountLength > 32) {
                                    isValid = false;
                                    showError("Tài khoản có độ dài từ 6 - 32 ký tự");
                                    return;
                                }

                                if (StringValidator.hasInvalidChars(accountText)) {
                                    isValid = false;
                                    showError("Tài khoản chỉ có thể bao gồm các chữ cái và số");
                                    return;
                                }

                                if (isValid) {
                                    closeForm();
                                    ScreenOverlay.getInstance().setWaiting(true);
                                    PacketSender.getInstance().recoverPassword(accountText);
                                }

                                return;
                            }
                            case 4: {

                                if (this.accountField.getString().trim().indexOf(" ") != -1 || this.accountField.getString().trim().indexOf("　") != -1 || this.passwordField.getString().trim().indexOf(" ") != -1 || this.passwordField.getString().trim().indexOf("　") != -1 || this.newPasswordField.getString().trim().indexOf(" ") != -1 || this.newPasswordField.getString().trim().indexOf("　") != -1 || this.confirmNewPasswordField.getString().trim().indexOf(" ") != -1 || this.confirmNewPasswordField.getString().trim().indexOf("　") != -1) {
                                    showError("Tài khoản hoặc mật khẩu không thể chứa dấu cách!");
                                    return;
                                }

                                byte accountLength = (byte) this.accountField.getString().trim().length();
                                byte oldPasswordLength = (byte) this.passwordField.getString().trim().length();
                                byte newPasswordLength = (byte) this.newPasswordField.getString().trim().length();
                                byte confirmNewPasswordLength = (byte) this.confirmNewPasswordField.getString().trim().length();
                                String accountText = this.accountField.getString().trim();
                                String oldPasswordText = this.passwordField.getString().trim();
                                String newPasswordText = this.newPasswordField.getString().trim();
                                String confirmNewPasswordText = this.confirmNewPasswordField.getString().trim();
                                boolean isValid = true;

                                // All four texts must be from 6 to 32 characters. The old password
                                // must also match the session, and the two new ones must match
                                // each other.
                                if (accountLength < 6 || 32 < accountLength || oldPasswordLength < 6 || 32 < oldPasswordLength || newPasswordLength < 6 || 32 < newPasswordLength || confirmNewPasswordLength < 6 || 32 < confirmNewPasswordLength) {
                                    isValid = false;
                                    showError("Tên tài khoản và mật khẩu có độ dài từ 6 - 32 ký tự");
                                    return;
                                }

                                if (StringValidator.hasInvalidChars(accountText)) {
                                    isValid = false;
                                    showError("Tài khoản chỉ có thể bao gồm các chữ cái và số!");
                                    return;
                                }

                                if (StringValidator.hasInvalidChars(oldPasswordText)) {
                                    isValid = false;
                                    showError("Mật khẩu chỉ có thể bao gồm các chữ cái và số!");
                                    return;
                                }

                                if (!oldPasswordText.equals(AccountSession.getInstance().password)) {
                                    isValid = false;
                                    showError("Sai mật khẩu!");
                                    return;
                                }

                                if (StringValidator.hasInvalidChars(newPasswordText) || StringValidator.hasInvalidChars(confirmNewPasswordText)) {
                                    isValid = false;
                                    showError("Mật khẩu chỉ có thể bao gồm các chữ cái và số!");
                                    return;
                                }

                                if (newPasswordLength != confirmNewPasswordLength || !newPasswordText.equals(confirmNewPasswordText)) {
                                    isValid = false;
                                    showError("Các mật khẩu là khác nhau!");
                                    return;
                                }

                                if (isValid) {
                                    closeForm();
                                    ScreenOverlay.getInstance().setWaiting(true);
                                    // Sends the confirmation text, equal to the new password by
                                    // the check above.
                                    PacketSender.getInstance().changePassword(accountText, oldPasswordText, confirmNewPasswordText);
                                }
                                return;
                            }
                        }
                    }

                    return;
                case 23:

                    if (command == this.backCommand) {
                        closeForm();
                        return;
                    }

                    if (command == this.okCommand) {

                        switch (this.subjectType) {
                            case 0:

                                // Keeps the title in draftTitle and the content in attachmentText.
                                // Both must be non-empty before the form moves on to subject type
                                // 1.
                                this.draftTitle = this.titleField.getString().trim();
                                this.attachmentText = this.contentField.getString().trim();

                                if (draftTitle != null && !draftTitle.equals("") && attachmentText != null && !attachmentText.equals("")) {
                                    openSubjectForm("Khi nào", (byte) 1);
                                } else {
                                    showError("Nội dung không thể để trống!");
                                    return;
                                }

                                return;

                            default:
                                return;
                        }
                    }

                    return;
                case 40:
                    // The channel and caret are captured before dispatch, so the picker paths and
                    // tag insertion below use this moment's values.
                    selectedChannel = (byte) this.channelChoice.getSelectedIndex();
                    caretPosition = this.contentField.getCaretPosition();

                    // Saves the draft and resets the tag count, then shows the overlay and opens
                    // the item screen, which leads to insertItemTag.
                    if (command == this.addMoneyCommand) {
                        messageDraft = this.contentField.getString();
                        GameState.getInstance().pickMode = 2;
                        bracketCount = 0;
                        ScreenManager.getInstance().show(ScreenOverlay.getInstance());
                        ScreenManager.getInstance().setState((byte) 3);
                        ClientSession.getInstance().openScreen((byte) 10, "Trang bị");
                        ScreenOverlay.getInstance().setWaiting(true);
                        PacketSender.getInstance().requestItems((byte) 1, (byte) 0, 0);
                        ScreenOverlay.getInstance().setWaiting(true);
                        PacketSender.getInstance().requestItems((byte) 1, (byte) 0, 0);
                        return;
                    }

                    if (command == this.backCommand) {
                        closeForm();
                        return;
                    }

                    // Saves the draft and opens the emote menu. The form is not reset, so the
                    // caret and draft remain for later insertion.
                    if (command == this.emoteCommand) {
                        messageDraft = this.contentField.getString();
                        ScreenManager.getInstance().show(ScreenOverlay.getInstance());
                        ScreenManager.getInstance().setState((byte) 11);
                        MenuScreen.getInstance().open();
                        return;
                    }

                    if (command == this.okCommand) {

                        String recipientText = mainField.getString();

                        // A name is checked only on channel index 0. If the form does not hold
                        // exactly three items, the error path also deletes item 3.
                        if (recipientText != null && recipientText.length() < 1 && selectedChannel == 0) {
                            showError("Tên hiệu phải nhiều hơn 2 ký tự!");

                            if (size() != 3) {
                                delete(3);
                            }
                            return;
                        }

                        if (recipientText != null && selectedChannel == 0 && recipientText.equals(CharacterData.player.name)) {
                            showError("Tên này đã được sử dụng!");
                            return;
                        }

                        String messageText = this.contentField.getString();

                        if (messageText == null) {
                            showError("Nội dung không thể để trống!");
                            if (size() != 3) {
                                delete(3);
                            }
                            return;
                        }

                        byte chatType = 0;
                        // Maps the selected option's text back to a channel by comparing with the
                        // texts built in showScreen. Entry 2 gives 1, the team entry gives 3 and
                        // the guild entry gives 4. An unmatched text leaves chatType at 0, so the
                        // guild and team strings here must equal those in showScreen character for
                        // character.
                        String channelLabel = this.channelChoice.getString(selectedChannel);

                        if (channelLabel.equals(channelDescriptions[0])) {
                            chatType = 0;
                        } else if (channelLabel.equals(channelDescriptions[2])) {
                            chatType = 1;
                        } else if (channelLabel.equals(channelDescriptions[3])) {
                            chatType = 2;
                        } else if (channelLabel.equals("Kênh: Bang hội - Chỉ những người trong cùng một bang mới có thể nhìn thấy.")) {
                            chatType = 4;
                        } else if (channelLabel.equals("Kênh: Nhóm - Chỉ những người trong cùng một nhóm mới có thể nhìn thấy.")) {
                            chatType = 3;
                        } else if (channelLabel.equals(channelDescriptions[1])) {
                            chatType = 10;
                        }

                        // Sanitizing can empty the text, for example a message holding only a
                        // marker. In that case the field is cleared and an error shown.
                        messageText = sanitizeText(messageText);

                        if (messageText.length() <= 0) {
                            showError("N\u1ed9i dung b\u1ea1n nh\u1eadp kh\u00f4ng l\u1ec7!");
                            this.contentField.setString("");
                            return;
                        }

                        bracketCount = 0;
                        // Storing the channel makes the next chat screen preselect it. The name
                        // field's text is sent as the recipient on every channel.
                        GameState.getInstance().chatChannel = chatType;
                        PacketSender.getInstance().sendChat(messageText, chatType, recipientText);
                        closeForm();
                        return;
                    }

                    // Any other command is a quick phrase. The draft is split at the caret
                    // captured above, and the phrase text from entry 2i+1 is placed between the
                    // parts. With draft "hello world", caret 5 and phrase "X", the result is
                    // "helloX world".
                    messageDraft = this.contentField.getString();
                    String before = this.messageDraft.substring(0, caretPosition);
                    String after = this.messageDraft.substring(caretPosition);

                    if (this.tagCommand1 != null && command == this.tagCommand1) {

                        String insertTagText = new StringBuffer().append(before).append(ChatConfig.quickPhrases[1]).append(after).toString();

                        // Results longer than 5000 characters are cut to the field's maximum size,
                        // which keeps setString within the field's limit.
                        if (insertTagText.length() > 5000) {
                            insertTagText = insertTagText.substring(0, 5000);
                        }

                        this.contentField.setString(insertTagText);

                    } else if (this.tagCommand2 != null && command == this.tagCommand2) {

                        String insertTagText = new StringBuffer().append(before).append(ChatConfig.quickPhrases[3]).append(after).toString();

                        if (insertTagText.length() > 5000) {
                            insertTagText = insertTagText.substring(0, 5000);
                        }

                        this.contentField.setString(insertTagText);

                    } else if (this.tagCommand3 != null && command == this.tagCommand3) {

                        String insertTagText = new StringBuffer().append(before).append(ChatConfig.quickPhrases[5]).append(after).toString();

                        if (insertTagText.length() > 5000) {
                            insertTagText = insertTagText.substring(0, 5000);
                        }

                        this.contentField.setString(insertTagText);

                    } else if (this.tagCommand4 != null && command == this.tagCommand4) {

                        String insertTagText = new StringBuffer().append(before).append(ChatConfig.quickPhrases[7]).append(after).toString();

                        if (insertTagText.length() > 5000) {
                            insertTagText = insertTagText.substring(0, 5000);
                        }

                        this.contentField.setString(insertTagText);

                    } else if (this.tagCommand5 != null && command == this.tagCommand5) {

                        String insertTagText = new StringBuffer().append(before).append(ChatConfig.quickPhrases[9]).append(after).toString();

                        if (insertTagText.length() > 5000) {
                            insertTagText = insertTagText.substring(0, 5000);
                        }

                        this.contentField.setString(insertTagText);
                    }

                    return;
                case 41:

                    // Only the caret is captured here. Screen 41 has no channel list.
                    caretPosition = this.contentField.getCaretPosition();

                    // After the item screen opens there is no return, but none of the later
                    // comparisons match this command, so nothing else runs.
                    if (command == this.addMoneyCommand) {
                        messageDraft = this.contentField.getString();
                        GameState.getInstance().pickMode = 2;
                        bracketCount = 0;
                        ScreenManager.getInstance().show(ScreenOverlay.getInstance());
                        ScreenManager.getInstance().setState((byte) 3);
                        ClientSession.getInstance().openScreen((byte) 10, "Trang bị");
                    }

                    if (command == this.backCommand) {
                        closeForm();
                        return;
                    }

                    if (command == this.emoteCommand) {
                        messageDraft = this.contentField.getString();
                        ScreenManager.getInstance().show(ScreenOverlay.getInstance());
                        ScreenManager.getInstance().setState((byte) 11);
                        MenuScreen.getInstance().open();
                        return;
                    }

                    if (command == this.okCommand) {

                        // Trims first and rejects empty text. It then sanitizes and rejects text
                        // emptied by sanitizing, and finally sends on channel 0 to recipientName.
                        String messageText = this.contentField.getString().trim();

                        if (messageText.length() < 1) {
                            showError("Nội dung không thể để trống!");
                            return;
                        }

                        messageText = sanitizeText(messageText);

                        if (messageText.length() <= 0) {
                            showError("Nội dung không hợp lệ!");
                            this.contentField.setString("");
                            return;
                        }

                        PacketSender.getInstance().sendChat(messageText, (byte) 0, this.recipientName);
                        closeForm();
                        return;
                    }

                    return;
                case 44:

                    caretPosition = this.contentField.getCaretPosition();

                    if (command == this.backCommand) {
                        closeForm();
                        return;
                    }

                    if (command == this.emoteCommand) {
                        messageDraft = this.contentField.getString();
                        ScreenManager.getInstance().show(ScreenOverlay.getInstance());
                        ScreenManager.getInstance().setState((byte) 11);
                        MenuScreen.getInstance().open();
                        return;
                    }

                    if (command == this.okCommand) {

                        if (this.contentField.getString().trim().length() < 1) {
                            showError("Nội dung không thể để trống!");
                            return;
                        }

                        // Sends the trimmed text as a world broadcast. This screen's own notice
                        // says the broadcast repeats three times, five seconds apart.
                        PacketSender.getInstance().sendBroadcast(this.contentField.getString().trim());
                        closeForm();
                        return;
                    }

                    return;
                case 45:
                    // Channel picker that returns to screen 40. Back rebuilds 40 without changing
                    // the channel.
                    selectedChannel = (byte) this.channelChoice.getSelectedIndex();
                    caretPosition = this.contentField.getCaretPosition();

                    if (command == this.backCommand) {
                        showScreen((byte) 40);
                        return;
                    }

                    if (command == this.okCommand) {

                        byte entityType = 0;
                        // Same text-to-channel mapping as screen 40. The chosen value is written
                        // to chatChannel so the rebuilt screen preselects it and uses its name in
                        // the title.
                        String channelLabel = this.channelChoice.getString(selectedChannel);

                        if (channelLabel.equals(channelDescriptions[0])) {
                            entityType = 0;
                        } else if (channelLabel.equals(channelDescriptions[2])) {
                            entityType = 1;
                        } else if (channelLabel.equals(channelDescriptions[3])) {
                            entityType = 2;
                        } else if (channelLabel.equals("Kênh: Bang hội - Chỉ những người trong cùng một bang mới có thể nhìn thấy.")) {
                            entityType = 4;
                        } else if (channelLabel.equals("Kênh: Nhóm - Chỉ những người trong cùng một nhóm mới có thể nhìn thấy.")) {
                            entityType = 3;
                        } else if (channelLabel.equals(channelDescriptions[1])) {
                            entityType = 10;
                        }

                        GameState.getInstance().chatChannel = entityType;
                        showScreen((byte) 40);
                        return;
                    }

                    return;
            }
        } catch (Exception e) {
            // Any exception in the handlers above is printed and closes the form. Examples are an
            // index outside the chosen row or a substring past the draft's end.
            e.printStackTrace();
            closeForm();
        }

    }

    /**
     * Shows the error as a scrolling ticker with a fixed prefix. The next command clears it again.
     */
    private void showError(String text) {
        this.errorTicker = new Ticker(new StringBuffer().append("Lỗi:").append(text).toString());
        setTicker(this.errorTicker);
    }

    /**
     * Returns to the game overlay without resetFields, so this instance and its fields survive for
     * the -102 and -42 bag trips.
     */
    private void leaveForm() {
        ScreenManager.getInstance().show(ScreenOverlay.getInstance());
    }

    /**
     * Returns to the overlay and then discards the instance, so the next getInstance call builds a
     * fresh form.
     */
    private void closeForm() {
        ScreenManager.getInstance().show(ScreenOverlay.getInstance());
        resetFields();
    }

    /**
     * Nulls the main references and the shared instance. titleField and the account fields are not
     * cleared here, but they go with the discarded instance.
     */
    public void resetFields() {
        this.okCommand = null;
        this.emoteCommand = null;
        this.backCommand = null;
        this.mainField = null;
        this.contentField = null;
        this.channelChoice = null;
        instance = null;
        this.extraCommand = null;
    }

    // Drops each line break together with the character after it, then every "#S" marker,
    // and rewrites each "#F26" code as "#F25".
    private String sanitizeText(String content) {

        // Each loop searches again from the start after every removal. It ends when no match is
        // left, or when the text becomes shorter than 2 characters, because the counter is fixed
        // at 1 after the first pass.
        int newlineIndex = 0;
        for (short i = 0; i < content.length(); i = 1) {
            newlineIndex = content.indexOf("\n");
            if (newlineIndex == -1) {
                break;
            }
            String before = content.substring(0, newlineIndex);
            // The two characters from the line break on are removed. Math.min keeps the cut in
            // range when the break is the last character. For example, "a\nbc" becomes "ac" and
            // "ab\n" becomes "ab".
            String after = content.substring(Math.min(newlineIndex + 2, content.length()));
            content = new StringBuffer().append(before).append(after).toString();
        }

        int hashIndex = 0;
        for (short i = 0; i < content.length(); i = 1) {
            hashIndex = content.indexOf("#S");
            if (hashIndex == -1) {
                break;
            }
            String before = content.substring(0, hashIndex);
            // For example, "x#Sy" becomes "xy". Removing one marker can join characters into a new
            // "#S", which the next pass also removes.
            String after = content.substring(hashIndex + 2);
            content = new StringBuffer().append(before).append(after).toString();
        }

        int codeIndex = 0;
        for (short i = 0; i < content.length(); i = 1) {

            codeIndex = content.indexOf("#F26");
            if (codeIndex == -1) {
                break;
            }
            // Keeps "#F2", writes "5" and keeps everything after the old "6", so "a#F26b" becomes
            // "a#F25b". The loop ends because each pass removes one "#F26".
            String before = content.substring(0, codeIndex + 3);
            String digit = content.substring(codeIndex + 3, codeIndex + 4);
            content = new StringBuffer().append(before).append("5").append(content.substring(codeIndex + 4)).toString();
        }

        return content;
    }

    /**
     * Replaces the content and shows the form without rebuilding. contentField must already exist,
     * so it is used while a content screen is still built.
     */
    public void setContentText(String content) {
        this.contentField.setString(content);
        showForm();
    }

    /**
     * Collects each "[" ... "]" run in order. After each run the text is cut past it, and the scan
     * restarts, because i is set to 0 and the loop then raises it to 1. For "a[w3]b[z1]" it
     * returns "[w3]" and "[z1]". It stops early when a "[" has no "]" after it.
     */
    private Vector splitTags(String inputText) {
        int openIndex = 0;
        int tagLength = 0;
        String processedText = inputText;
        Vector tagList = new Vector();
        for (int i = 1; i <= processedText.length(); i++) {
            openIndex = processedText.indexOf("[");
            // When no "[" is left, this still runs with -1 as the start, but the result is ignored
            // by the continue below. The loop then just counts up past the text length and ends.
            tagLength = processedText.indexOf("]", openIndex) - openIndex + 1;
            if (openIndex == -1) {
                continue;
            }
            // no closing bracket after the opening one
            if (tagLength <= 0) {
                return tagList;
            }
            // An opening bracket at index 0 with no closing one gives a length of 0 and has
            // already returned. This guard catches a run that would reach past the end.
            if (openIndex + tagLength > processedText.length()) {
                return tagList;
            }
            String tag = processedText.substring(openIndex, openIndex + tagLength);
            if (!tag.equals("")) {
                tagList.addElement(tag);
            }
            processedText = processedText.substring(openIndex + tagLength);
            i = 0;
        }
        return tagList;
    }

    /**
     * Inserts a "[w" or "[z" tag followed by the id at the caret in messageDraft and updates the
     * content field. For draft "hi there", caret 2, type 0 and id 7, the result is "hi[w7] there"
     * with the caret moved to 6. A draft that already has three tags is refused with a message.
     */
    public void insertChannelTag(byte tagType, byte tagId) {
        try {
            String before;
            String after;
            Vector tagList = null;
            bracketCount = 0;
            // Counts the tags already in the draft. Every run that splitTags returns starts with
            // "[" and ends with "]", so the count equals the number of runs.
            if (messageDraft != null && !messageDraft.equals("")) {
                tagList = splitTags(messageDraft);
                for (int i = 0; i < tagList.size(); i++) {
                    String tag = (String) tagList.elementAt(i);
                    if (tag.indexOf("[") != -1 && tag.endsWith("]")) {
                        bracketCount++;
                    }
                }
            }

            // The count must be 2 or less to insert, so a fourth tag is refused.
            if (bracketCount > 2) {
                ScreenOverlay.getInstance().showMessage("\u0110\u1ea1t \u0111\u1ebfn gi\u1edbi h\u1ea1n t\u1ed1i \u0111a c\u1ee7a c\u00e1c m\u1ee5c \u0111\u01b0\u1ee3c ch\u00e8n");
                return;
            }

            StringBuffer tagBuffer = new StringBuffer();
            tagBuffer.append("[");
            if (tagType == 0) {
                tagBuffer.append("w");
            } else {
                tagBuffer.append("z");
            }
            tagBuffer.append(tagId);
            tagBuffer.append("]");

            // Without a draft, the field is set to the tag alone, and the caret and messageDraft
            // are left unchanged.
            if (messageDraft != null) {
                before = messageDraft.substring(0, caretPosition);
                after = messageDraft.substring(caretPosition);
                // The caret moves to just after the inserted tag, so a following insert lands
                // behind it.
                caretPosition = new StringBuffer().append(before).append(tagBuffer.toString()).toString().length();
                messageDraft = new StringBuffer().append(before).append(tagBuffer.toString()).append(after).toString();
                this.contentField.setString(messageDraft);
                bracketCount = 0;
                // The overlay's inputFlag is set to 1 and then straight back to 0 before the
                // refresh.
                ScreenOverlay.getInstance().inputFlag = 1;
                ScreenOverlay.getInstance().inputFlag = 0;
                ClientSession.getInstance().refresh();
            } else {
                this.contentField.setString(tagBuffer.toString());
                bracketCount = 0;
                ScreenOverlay.getInstance().inputFlag = 1;
                ScreenOverlay.getInstance().inputFlag = 0;
                ClientSession.getInstance().refresh();
            }
        } catch (Exception e) {
            // A caret beyond the draft, or text longer than the field allows, which
            // TextField.setString rejects with an exception, ends here with a message.
            ScreenOverlay.getInstance().showMessage("H\u1ed9p \u0111\u1ea7u v\u00e0o \u0111\u00e3 \u0111\u1ea7y!");
        }
    }

    /**
     * Same insertion as insertChannelTag, with a letter chosen by category and a success message.
     * Category 37 with index 4 gives "[c4]". Categories outside 36 to 39 add no letter, giving
     * just "[4]".
     */
    public void insertItemTag(byte category, byte itemIndex) {
        try {
            String before;
            String after;
            Vector tagList = null;
            bracketCount = 0;
            if (messageDraft != null && !messageDraft.equals("")) {
                tagList = splitTags(messageDraft);
                for (int i = 0; i < tagList.size(); i++) {
                    String tag = (String) tagList.elementAt(i);
                    if (tag.indexOf("[") != -1 && tag.endsWith("]")) {
                        bracketCount++;
                    }
                }
            }

            if (bracketCount > 2) {
                ScreenOverlay.getInstance().showMessage("\u0110\u1ea1t \u0111\u1ebfn gi\u1edbi h\u1ea1n t\u1ed1i \u0111a c\u1ee7a c\u00e1c m\u1ee5c \u0111\u01b0\u1ee3c ch\u00e8n");
                return;
            }

            StringBuffer tagBuffer = new StringBuffer();
            tagBuffer.append("[");
            switch (category) {
                case 36:
                    tagBuffer.append("y");
                    break;
                case 37:
                    tagBuffer.append("c");
                    break;
                case 38:
                    tagBuffer.append("r");
                    break;
                case 39:
                    tagBuffer.append("t");
                    break;
            }

            tagBuffer.append(itemIndex);
            tagBuffer.append("]");
            if (messageDraft != null) {
                before = messageDraft.substring(0, caretPosition);
                after = messageDraft.substring(caretPosition);
                caretPosition = new StringBuffer().append(before).append(tagBuffer.toString()).toString().length();
                messageDraft = new StringBuffer().append(before).append(tagBuffer.toString()).append(after).toString();
                this.contentField.setString(messageDraft);
                bracketCount = 0;
                ScreenOverlay.getInstance().showMessage("Đã chèn thành công!");
                ScreenOverlay.getInstance().inputFlag = 1;
                ScreenOverlay.getInstance().inputFlag = 0;
                ClientSession.getInstance().refresh();
            } else {
                this.contentField.setString(tagBuffer.toString());
                bracketCount = 0;
                ScreenOverlay.getInstance().showMessage("Đã chèn thành công!");
                ScreenOverlay.getInstance().inputFlag = 1;
                ScreenOverlay.getInstance().inputFlag = 0;
                ClientSession.getInstance().refresh();
            }
        } catch (Exception e) {
            ScreenOverlay.getInstance().showMessage("Hộp đầu vào đã đầy!");
        }
    }

    public static void initStatics() {}

    /**
     * Drops the shared instance without touching its fields, so the next getInstance call creates
     * a new form.
     */
    public static void clears() {
        instance = null;
    }

}
