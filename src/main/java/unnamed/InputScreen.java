/*
 * Builds and runs one shared MIDP input form that the game client reuses for mail, forum posts,
 * chat, names, account credentials, top-up codes, GM requests and NPC text prompts. A caller picks
 * a form kind through one of the compose or open methods, which store context in fields and then
 * call setupForm. setupForm records the kind in formType, empties the form, shows it, and appends
 * the text fields, choices and commands for that kind. When the user picks a command,
 * commandAction switches on the same formType, checks the typed text, and then either sends a
 * request through PacketSender or updates GameState, AccountSession or ClientSession. Most paths
 * end in closeForm, which returns to the overlay screen and drops the singleton, so the next
 * getInstance builds a fresh form. The chat kinds also keep draftText and caretPosition, so the
 * item and emote pickers can come back and splice bracket tags or phrases in at the caret.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;

import lib.Form;
import app.message.*;

/**
 * The form is its own CommandListener, and setupForm registers it as the last step of every build.
 * Every command therefore arrives in commandAction, which must know the kind from formType because
 * the same command fields are reused by every kind.
 */
public class InputScreen extends Form implements CommandListener {
   private final String nameHint = "Nhập tên hiệu";
   private final String messageHint = "Viết một tin nhắn";
   private final String articleLabel = "Bài viết";
   private final String replyLabel = "Trả lời";
   /**
    * 0 builds a new-article form with an editable, visible title. 1 builds a reply form whose
    * title is read-only and not appended, and whose post is sent against replyTarget. Only
    * composeArticle and composeReply set it, and kind -44 reads it both when building and when
    * sending.
    */
   private byte composeMode;
   /**
    * Sent as the first argument of sendPost when composeMode is 1. A new article sends the literal
    * "0" in that position instead.
    */
   private String replyTarget;
   private final String startChatPrompt = "Bắt đầu một cuộc trò chuyện -";
   /**
    * Title suffixes for the kind 40 chat form, indexed by the stored chat channel code. Codes 0 to
    * 4 index directly, and code 10 is mapped to the last entry, index 5.
    */
   private String[] channelNames;
   private final String insertItemLabel = "Chèn vật phẩm";
   private final String nicknameLabel = "Biệt danh:";
   private final String recipientLabel = "Người nhận:";
   private final String titleLabel = "Tiêu đề:";
   private final String contentLabel = "Nội dung:";
   private final String titleHint = "Tiêu đề (2 - 32 ký tự)";
   private final String contentHint = "Nội dung (tối đa 5000 ký tự)";
   private final String attachmentLabel = "Tài liệu đính kèm:";
   private final String channelChoiceLabel = "Lựa chọn kênh:";
   private final String confirmLabel = "Xác định";
   private final String sendLabel = "Gửi";
   private final String sendCommandText = "Gửi";
   private final String addMoneyLabel = "Thêm tiền";
   private final String backLabel = "Trở về";
   private final String insertEmoteLabel = "Chèn cảm xúc";
   private final String pleaseEnterLabel = "Vui lòng nhập";
   private final String toLabel = "Để";
   private final String inCharactersLabel = "Trong các nhân vật";
   /**
    * These are always the first four rows of the kind 40 channel list, in this order.
    * commandAction maps a selected row back to a channel code by comparing its text: entries 0, 1,
    * 2 and 3 give codes 0, 10, 1 and 2. Editing one of these strings therefore changes both the
    * displayed row and the match that finds its code.
    */
   private final String[] channelDescriptions = new String[]{
      "Trò chuyện riêng tư - chỉ trò chuyện riêng tư mới có thể xem",
      "Chủng tộc - những người cùng chủng tộc có thể thấy",
      "Thế giới - mọi người đều có thể thấy",
      "Khu vực - cùng một khu vực bản đồ có thể được nhìn thấy"
   };
   private final String guildHint = "Bang Hội - Chỉ những người trong cùng một bang mới có thể nhìn thấy!";
   private final String teamHint = "Đội - đồng đội trong đội có thể thấy";
   private final String nameTooShortMsg = "Tên hiệu phải lớn hơn 2 ký tự";
   private final String nicknameSelfMsg = "Biệt danh không thể dành cho chính bạn";
   private final String aliasEmptyMsg = "Biệt hiệu không thể để trống!";
   private final String contentEmptyMsg = "Nội dung không thể để trống!";
   private final String titleEmptyMsg = "Chủ đề không thể để trống!";
   private final String atLeastMsg = "Nhập ít nhất";
   private final String serialLabel = "Số serial:";
   private final String passwordLabel = "Mật khẩu";
   private final String roleNameLabel = "Tên vai trò";
   private final String topUpOtherLabel = "Nạp tiền cho người khác";
   /**
    * The form kind chosen by the last setupForm call. commandAction switches on it, so it must
    * match the items currently on the form, or the handlers would read fields built for another
    * kind.
    */
   public byte formType;
   /**
    * The commands are created fresh in each setupForm branch and removed by reference in
    * clearItems. They must still point at the commands currently added when the next setupForm
    * runs, or the old commands would stay on screen.
    */
   private Command okCommand;
   private Command extraCommand;
   private Command cancelCommand;
   private Command backCommand;
   private Command addMoneyCommand;
   /**
    * One command per quick-phrase pair, up to five, at priorities 3 to 7. Only kind 40 creates
    * them, and commandAction finds which phrase to insert by comparing references.
    */
   private Command emoticonCommand1;
   private Command emoticonCommand2;
   private Command emoticonCommand3;
   private Command emoticonCommand4;
   private Command emoticonCommand5;
   /**
    * Shared by every kind that asks for a name or recipient. Each branch replaces it, except kind
    * -102, which keeps an existing one.
    */
   private TextField nameField;
   private TextField titleField;
   private Ticker errorTicker;
   /**
    * Public so that setContent and the two insert methods can write into the live chat field.
    * closeForm sets it to null.
    */
   public TextField contentField;
   private TextField attachmentField;
   private TextField serialField;
   private TextField cardField;
   private ChoiceGroup channelChoice;
   /**
    * A copy of the chat text taken before leaving for the item or emote picker. Kinds 40, 41 and
    * 44 put it back into the content field when they rebuild, and the insert methods splice tags
    * into it.
    */
   public String draftText;
   private String targetName;
   public String titleText;
   private String recipientName;
   /**
    * The row selected in channelChoice, read at the start of every kind 40 and kind 45 command.
    * Row 0 is always the private-chat description.
    */
   private byte channelIndex = 1;
   /**
    * The caret offset in contentField, recorded on each chat command. Quick phrases and the insert
    * methods split draftText at this offset, so it must not exceed draftText's length.
    */
   public int caretPosition;
   public final byte maxNameLength = 24;
   public byte reserveByte1;
   public byte reserveByte2;
   private String recipientValue;
   private String titleValue;
   private String contentValue;
   private String attachmentValue;
   /**
    * One text field per entry of GameState.fieldLimits, built by kind 21 and read back in the same
    * order on submit.
    */
   private TextField[] dynamicFields;
   /**
    * Picks the kind 22 sub-form: 0 enters saved credentials, 1 registers, 2 binds a phone, 3
    * recovers a password, and 4 changes a password. It is set only through openAccountForm.
    */
   private byte accountStep;
   private final byte phoneLength = 11;
   private final byte minCredentialLength = 6;
   private TextField accountField;
   private TextField passwordField;
   private TextField confirmPasswordField;
   private TextField phoneField;
   private TextField phoneConfirmField;
   private TextField newPasswordField;
   private TextField newPasswordConfirmField;
   /**
    * Picks the kind 23 layout. 0 and 2 show an empty title and content, and 1 shows a name and
    * password filled from ChatConfig. commandAction acts only on 0.
    */
   private byte insertKind;
   /**
    * The running count of bracket tags used by the insert methods to enforce their limit. It is
    * added to, not reassigned, during counting. It returns to zero after a successful insert and
    * when a chat form's item command is chosen.
    */
   private byte tagCount;
   /**
    * The lazily created singleton. closeForm, resetFields and clears set it back to null.
    */
   private static InputScreen instance;

   /**
    * Creates the form with no title and no items. Every item and command comes from setupForm, and
    * each branch that is used sets its own title.
    */
   public InputScreen() {
      super(null);
      this.channelNames = new String[]{
         "Trò chuyện riêng tư",
         "Thế giới",
         "Khu vực",
         "Đội",
         "Băng đảng",
         "Chủng tộc"
      };
   }

   /**
    * Creates the form on first use, or again after closeForm or clears has dropped the previous
    * one. A new instance has no fields, commands or draft, while code still holding the old
    * reference keeps the discarded object.
    */
   public static InputScreen getInstance() {
      if (instance == null) {
         instance = new InputScreen();
      }

      return instance;
   }

   /**
    * Brings this form to the front without rebuilding it, keeping the current items and typed
    * text.
    */
   public void showScreen() {
      ScreenManager.getInstance().show(this);
   }

   /**
    * Stores the prefilled recipient and title before setupForm, because kind -37 reads both while
    * building its fields.
    */
   public void composeMessage(String target, String title) {
      this.targetName = target;
      this.titleText = title;
      this.setupForm((byte)-37);
   }

   /**
    * Sets composeMode before setupForm so kind -44 builds an editable, visible title field.
    */
   public void composeArticle() {
      this.composeMode = 0;
      this.setupForm((byte)-44);
   }

   /**
    * Sets composeMode to 1 and stores the post being replied to, plus a read-only title, before
    * building kind -44.
    */
   public void composeReply(String replyTo, String target, String title) {
      this.composeMode = 1;
      this.replyTarget = replyTo;
      this.targetName = target;
      this.titleText = title;
      this.setupForm((byte)-44);
   }

   /**
    * Stores the private chat partner first, because kind 41 puts it in the title and sends to it
    * later.
    */
   public void openChatChannel(String target) {
      this.targetName = target;
      this.setupForm((byte)41);
   }

   /**
    * The stored name becomes the initial text of kind -100's name field.
    */
   public void openGuildName(String target) {
      this.targetName = target;
      this.setupForm((byte)-100);
   }

   /**
    * Builds kind -71 first and stores the target afterwards. The target is read only when the send
    * command is handled, so this order does not change the built form.
    */
   public void openGmReply(String target) {
      this.setupForm((byte)-71);
      this.targetName = target;
   }

   /**
    * Clears AccountSession's typed input, then stores the title and the sub-step that kind 22
    * reads while it builds.
    */
   public void openAccountForm(String title, byte step) {
      AccountSession.getInstance().resetInput();
      this.titleText = title;
      this.accountStep = step;
      this.setupForm((byte)22);
   }

   /**
    * Stores the title and layout that kind 23 reads. commandAction also calls this to switch a
    * kind 0 form to kind 1.
    */
   public void openChoice(String title, byte kind) {
      this.titleText = title;
      this.insertKind = kind;
      this.setupForm((byte)23);
   }

   /**
    * Rebuilds the whole form for one kind, in a fixed order. First formType is stored, so
    * commandAction dispatches on the new kind. Then clearItems removes the previous items and
    * commands, the form is shown, items and commands are added, and the listener is set last. An
    * unknown kind leaves an empty form with no commands.
    */
   public void setupForm(byte type) {
      this.formType = type;
      this.clearItems();
      ScreenManager.getInstance().show(this);
      switch (type) {
         // NPC mail with an attachment. The three text fields are reused when already present, so
         // text typed before a trip to the bag through the add-money command survives the rebuild.
         // Only the attachment line is rebuilt every time.
         case -102: {
            // With an item attached, the line shows the item's name followed by the count, and a
            // count of 0 is shown as 1. With no item but a nonzero attachCount, it shows the money
            // amount. With neither, the previous attachmentValue is kept.
            if (GameState.getInstance().attachmentItems != null) {
               // The item is looked up by the bag's selected id, boxed as an Integer because the
               // map keys are objects.
               ChatPlayer item = (ChatPlayer)GameState.getInstance().attachmentItems
                  .get(new Integer(GameState.getInstance().itemBag.getSelectedId()));
               this.attachmentValue = item.name
                  + (GameState.getInstance().attachCount == 0 ? 1 : GameState.getInstance().attachCount) + "件";
            } else if (GameState.getInstance().attachCount != 0) {
               this.attachmentValue = GameState.getInstance().attachCount + "Bạc";
            }

            // These fields are created only if no earlier kind left them set. In that case they
            // start from the values snapshotted by kinds -42 or -37.
            if (this.nameField == null) {
               this.nameField = new TextField("Người nhận:", this.recipientValue, 32, TextField.ANY);
            }

            if (this.titleField == null) {
               this.titleField = new TextField("Tiêu đề:", this.titleValue, 32, TextField.ANY);
            }

            if (this.contentField == null) {
               this.contentField = new TextField("Nội dung:", this.contentValue, 127, TextField.ANY);
            }

            // 262144 is the MIDP TextField.SENSITIVE modifier, used here with no base constraint.
            this.attachmentField = new TextField("Tài liệu đính kèm:", this.attachmentValue, 75, 262144);
            // Command type 4 is Command.OK and type 2 is Command.BACK. The third argument is the
            // priority, and lower numbers rank first among commands of the same type.
            this.okCommand = new Command("Xác định", 4, 0);
            this.backCommand = new Command("Trở về", 2, 1);
            this.addMoneyCommand = new Command("Thêm tiền", 4, 0);
            this.setTitle(GameState.getInstance().inputTitle);
            if (GameState.getInstance().inputTitle.indexOf("Người chơi:") != -1
               || GameState.getInstance().inputTitle.indexOf("Tên nhân vật:") != -1) {
               this.extraCommand = new Command("亲友名单", 4, 1);
            }

            this.append(this.nameField);
            this.append(this.titleField);
            this.append(this.contentField);
            this.append(this.attachmentField);
            this.addCommand(this.okCommand);
            this.addCommand(this.addMoneyCommand);
            this.addCommand(this.backCommand);
            break;
         }
         // Shop name prompt, prefilled with the name already stored in ClientSession.
         case -101: {
            this.nameField = new TextField("Tên cửa hàng: ", ClientSession.getInstance().shopName, 32, TextField.ANY);
            this.okCommand = new Command("Xác định", 4, 0);
            this.backCommand = new Command("Trở về", 2, 1);
            this.setTitle("Vui lòng nhập tên của cửa hàng!");
            this.append(this.nameField);
            this.append("Tên của cửa hàng sẽ được hiển thị trên tên nhân vật");
            this.addCommand(this.backCommand);
            this.addCommand(this.okCommand);
            break;
         }
         // Two layouts share this kind. When the prompt title contains the guild-name marker, it
         // shows the guild-creation text. Otherwise it shows a generic prompt whose length hint
         // comes from GameState.minInputLength and maxInputLength.
         case -100: {
            if (GameState.getInstance().inputTitle.indexOf("Tên bang hội") != -1) {
               // Constraint 0 is TextField.ANY, and the field's maximum length is taken from
               // GameState.
               this.nameField = new TextField("Vui lòng nhập tên bang hội", this.targetName,
                  GameState.getInstance().maxInputLength, 0);
               this.okCommand = new Command("Xác định", 4, 0);
               this.backCommand = new Command("Trở về", 2, 1);
               this.setTitle("Bang hội mới");
               this.append(this.nameField);
               this.append("Tên bang hội" + GameState.getInstance().maxInputLength
                  + "Tạo bang hội cần 500.000 bạc và Thẻ Tạo Bang. Bạn có chắc chắn muốn tạo bang hội?");
               this.addCommand(this.backCommand);
               this.addCommand(this.okCommand);
               break;
            }

            this.nameField = new TextField("", this.targetName, GameState.getInstance().maxInputLength, TextField.ANY);
            this.okCommand = new Command("Xác định", 4, 0);
            this.backCommand = new Command("Trở về", 2, 1);
            this.setTitle(GameState.getInstance().inputTitle);
            this.append(this.nameField);
            this.append("Vui lòng nhập" + GameState.getInstance().minInputLength + "Để"
               + GameState.getInstance().maxInputLength + "Trong các nhân vật");
            this.addCommand(this.backCommand);
            this.addCommand(this.okCommand);
            // The friend-list command is added only when the prompt title names a player or a
            // character.
            if (GameState.getInstance().inputTitle.indexOf("Người chơi: ") == -1
               && GameState.getInstance().inputTitle.indexOf("Tên nhân vật: ") == -1) {
               break;
            }

            this.extraCommand = new Command("Danh sách bạn bè", 4, 1);
            this.addCommand(this.extraCommand);
            break;
         }
         // GM reply form: one blank content field capped at 75 characters. The reply target is
         // stored by openGmReply after this build.
         case -71: {
            this.contentField = new TextField("", "", 75, TextField.ANY);
            this.okCommand = new Command("Gửi", 4, 0);
            this.backCommand = new Command("Trở về", 2, 1);
            this.setTitle("GM giúp trả lời");
            this.append(this.contentField);
            this.addCommand(this.okCommand);
            this.addCommand(this.backCommand);
            break;
         }
         case -70: {
            // ChoiceGroup type 4 is POPUP, listing ServerConfig.gmCategories. commandAction sends
            // the selected index plus one, so the first category goes out as 1.
            this.channelChoice = new ChoiceGroup("Vấn đề liên quan", 4, ServerConfig.gmCategories, null);
            this.contentField = new TextField("", "", 75, TextField.ANY);
            this.okCommand = new Command("Gửi", 4, 0);
            this.backCommand = new Command("Trở về", 2, 1);
            this.setTitle("GM yêu cầu giúp đỡ");
            this.append(this.channelChoice);
            this.append(this.contentField);
            this.addCommand(this.okCommand);
            this.addCommand(this.backCommand);
            break;
         }
         // The fields are prefilled crosswise: the name from titleText and the content from
         // targetName. commandAction handles only the back command for this kind.
         case -48: {
            this.setTitle("Báo cáo thường gặp:" + this.titleText);
            this.nameField = new TextField("Tên (2 - 5 ký tự):", this.titleText, 5, TextField.ANY);
            this.contentField = new TextField("Nội dung (tối đa 5000 ký tự):", this.targetName, 5000, TextField.ANY);
            this.append(this.nameField);
            this.append(this.contentField);
            this.okCommand = new Command("Xác định", 4, 0);
            this.backCommand = new Command("Trở về", 4, 2);
            this.extraCommand = new Command("Chèn cảm xúc", 4, 1);
            this.addCommand(this.okCommand);
            this.addCommand(this.backCommand);
            this.addCommand(this.extraCommand);
            break;
         }
         // 131072 is TextField.UNEDITABLE, so a reply keeps the title it was opened with. The
         // title field is appended only for a new article, but commandAction still reads it for
         // replies.
         case -44: {
            if (this.composeMode == 0) {
               this.titleField = new TextField("Tiêu đề (2 - 32 ký tự)", this.titleText, 32, TextField.ANY);
            } else if (this.composeMode == 1) {
               this.titleField = new TextField("Tiêu đề (2 - 32 ký tự)", this.titleText, 32, 131072);
            }

            this.contentField = new TextField("Nội dung (tối đa 5000 ký tự)", "", 5000, TextField.ANY);
            // Snapshots the trimmed starting text. The content field always starts empty here, so
            // contentValue becomes empty.
            if (this.titleField.getString() == null) {
               this.titleValue = "";
            } else {
               this.titleValue = this.titleField.getString().trim();
            }

            if (this.contentField.getString() == null) {
               this.contentValue = "";
            } else {
               this.contentValue = this.contentField.getString().trim();
            }

            this.okCommand = new Command("Gửi", 4, 0);
            this.backCommand = new Command("Trở về", 2, 1);
            if (this.composeMode == 1) {
               this.setTitle("Trả lời");
            } else if (this.composeMode == 0) {
               this.setTitle("Bài viết");
               this.append(this.titleField);
            }

            this.append(this.contentField);
            this.addCommand(this.okCommand);
            this.addCommand(this.backCommand);
            break;
         }
         // NPC mail with a money command. setupForm never clears these text fields, and the money
         // command leaves without closeForm. A later kind -102 build on the same instance
         // therefore reuses these three fields with whatever was typed in them.
         case -42: {
            this.nameField = new TextField("Người nhận: ", this.targetName, 32, TextField.ANY);
            this.titleField = new TextField("Tiêu đề: ", this.titleText, 32, TextField.ANY);
            this.contentField = new TextField("Nội dung: ", "", 5000, TextField.ANY);
            // The trimmed starting values are kept as defaults for kind -102 in case it has to
            // create its own fields.
            if (this.nameField.getString() == null) {
               this.recipientValue = "";
            } else {
               this.recipientValue = this.nameField.getString().trim();
            }

            if (this.titleField.getString() == null) {
               this.titleValue = "";
            } else {
               this.titleValue = this.titleField.getString().trim();
            }

            if (this.contentField.getString() == null) {
               this.contentValue = "";
            } else {
               this.contentValue = this.contentField.getString().trim();
            }

            this.okCommand = new Command("Gửi", 4, 0);
            this.addMoneyCommand = new Command("Thêm tiền", 4, 0);
            this.backCommand = new Command("Trở về", 2, 1);
            this.setTitle("Viết một tin nhắn");
            this.append(this.nameField);
            this.append(this.titleField);
            this.append(this.contentField);
            this.addCommand(this.okCommand);
            this.addCommand(this.addMoneyCommand);
            this.addCommand(this.backCommand);
            // The friend-list command is created here but not added to this form.
            this.extraCommand = new Command("Danh sách bạn bè", 4, 1);
            break;
         }
         // Plain player-to-player mail, prefilled with the recipient and title stored by
         // composeMessage.
         case -37: {
            this.nameField = new TextField("Người nhận:", this.targetName, 32, TextField.ANY);
            this.titleField = new TextField("Tiêu đề:", this.titleText, 32, TextField.ANY);
            this.contentField = new TextField("Nội dung:", "", 5000, TextField.ANY);
            if (this.nameField.getString() == null) {
               this.recipientValue = "";
            } else {
               this.recipientValue = this.nameField.getString().trim();
            }

            if (this.titleField.getString() == null) {
               this.titleValue = "";
            } else {
               this.titleValue = this.titleField.getString().trim();
            }

            if (this.contentField.getString() == null) {
               this.contentValue = "";
            } else {
               this.contentValue = this.contentField.getString().trim();
            }

            this.okCommand = new Command("Gửi", 4, 0);
            this.backCommand = new Command("Trở về", 2, 1);
            this.setTitle("Viết một tin nhắn");
            this.append(this.nameField);
            this.append(this.titleField);
            this.append(this.contentField);
            this.addCommand(this.okCommand);
            this.addCommand(this.backCommand);
            break;
         }
         // Top-up target prompt, prefilled with the last accepted name in GameState.
         case -23: {
            this.setTitle("Nạp tiền cho người khác");
            this.nameField = new TextField("Tên nhân vật", GameState.getInstance().topUpTarget, 32, TextField.ANY);
            this.okCommand = new Command("Xác định", 4, 0);
            this.backCommand = new Command("Trở về", 2, 1);
            this.append(this.nameField);
            this.addCommand(this.backCommand);
            this.addCommand(this.okCommand);
            break;
         }
         // Card serial and card code prompt. Both are prefilled from GameState, so a rejected
         // attempt can be edited.
         case -19: {
            this.setTitle("Tên nhân vật");
            this.serialField = new TextField("Số serial:", GameState.getInstance().cardSerial, 24, TextField.ANY);
            this.cardField = new TextField("Mã thẻ:", GameState.getInstance().cardCode, 24, TextField.ANY);
            this.okCommand = new Command("Xác định", 4, 0);
            this.backCommand = new Command("Trở về", 2, 1);
            this.append(this.serialField);
            this.append(this.cardField);
            this.addCommand(this.backCommand);
            this.addCommand(this.okCommand);
            break;
         }
         // Role name prompt, prefilled from AccountSession.roleName so that a rejected name can be
         // corrected.
         case 19: {
            this.nameField = new TextField("Tên nhân vật: ", AccountSession.getInstance().roleName, 32, TextField.ANY);
            this.okCommand = new Command("Xác định", 4, 0);
            this.backCommand = new Command("Trở về", 2, 1);
            this.setTitle("Tên nhân vật: ");
            this.append(this.nameField);
            this.append("Vui lòng nhập 2 - 32 ký tự làm tên nhân vật của bạn, chỉ có thể bao gồm các ký tự tiếng Anh và tiếng Việt.");
            this.addCommand(this.backCommand);
            this.addCommand(this.okCommand);
            break;
         }
         // Name lookup prompt, always starting empty. The request it triggers depends on the
         // screen beneath it.
         case 20: {
            this.nameField = new TextField("Tên nhân vật:", "", 32, TextField.ANY);
            this.okCommand = new Command("Xác định", 4, 0);
            this.backCommand = new Command("Trở về", 2, 1);
            this.setTitle("Nhập tên hiệu");
            this.append(this.nameField);
            this.append("Vui lòng nhập 2 - 32 ký tự làm tên nhân vật của bạn, chỉ có thể bao gồm các ký tự, tiếng Anh và tiếng Việt.");
            this.addCommand(this.backCommand);
            this.addCommand(this.okCommand);
            break;
         }
         // Builds one ANY field per entry in GameState.fieldLimits. Each is labelled by the
         // matching fieldTexts entry and capped at that limit. fieldTexts must be at least as long
         // as fieldLimits. With no limits, the form holds only the hint and the commands.
         case 21: {
            this.setTitle(GameState.getInstance().inputTitle);
            if (GameState.getInstance().fieldLimits != null && GameState.getInstance().fieldLimits.length > 0) {
               this.dynamicFields = new TextField[GameState.getInstance().fieldLimits.length];

               for (int i = 0; i < GameState.getInstance().fieldLimits.length; i++) {
                  this.dynamicFields[i] = new TextField(GameState.getInstance().fieldTexts[i], "",
                     GameState.getInstance().fieldLimits[i], 0);
                  this.append(this.dynamicFields[i]);
               }
            }

            this.okCommand = new Command("Xác định", 4, 0);
            this.backCommand = new Command("Trở về", 2, 1);
            this.append("Vui lòng nhập văn bản...");
            this.addCommand(this.backCommand);
            this.addCommand(this.okCommand);
            break;
         }
         case 22:
            this.setTitle(this.titleText);
            switch (this.accountStep) {
               case 0: {
                  String account;
                  String password;
                  // Prefers the credentials that an earlier accepted step 0 saved in GameState,
                  // but only when both are non-null. Otherwise it falls back to AccountSession's
                  // values.
                  if (GameState.getInstance().savedAccount != null && GameState.getInstance().savedPassword != null) {
                     account = GameState.getInstance().savedAccount;
                     password = GameState.getInstance().savedPassword;
                  } else {
                     account = AccountSession.getInstance().account;
                     password = AccountSession.getInstance().password;
                  }

                  this.accountField = new TextField("Tên tài khoản:", account, 32, TextField.ANY);
                  this.passwordField = new TextField("Mật khẩu:", password, 32, TextField.ANY);
                  this.append(this.accountField);
                  this.append(this.passwordField);
                  break;
               }
               // Registration starts blank and has a confirmation field. The advice text is
               // appended below the fields.
               case 1: {
                  this.accountField = new TextField("Tên tài khoản:", "", 32, TextField.ANY);
                  this.passwordField = new TextField("Mật khẩu:", "", 32, TextField.ANY);
                  this.confirmPasswordField = new TextField("Xác nhận mật khẩu:", "", 32, TextField.ANY);
                  this.append(this.accountField);
                  this.append(this.passwordField);
                  this.append(this.confirmPasswordField);
                  this.append("Bạn nên sử dụng số điện thoại di động của mình để đăng ký mật khẩu tài khoản và thực hiện các ràng buộc điện thoại kịp thời để đảm bảo an toàn cho tài khoản.");
                  break;
               }
               case 2: {
                  this.accountField = new TextField("Tên tài khoản:", AccountSession.getInstance().account, 32, TextField.ANY);
                  this.passwordField = new TextField("Nhập mật khẩu của bạn:", "", 32, TextField.ANY);
                  // Constraint 3 is TextField.PHONENUMBER. The cap of 11 characters matches the
                  // exact length checked on submit.
                  this.phoneField = new TextField("Nhập số điện thoại của bạn:", "", 11, 3);
                  this.phoneConfirmField = new TextField("Xác nhận số điện thoại di động:", "", 11, 3);
                  this.append(this.accountField);
                  this.append(this.passwordField);
                  this.append(this.phoneField);
                  this.append(this.phoneConfirmField);
                  break;
               }
               // Recovery needs only the account name, so only one field is appended, followed by
               // the explanation.
               case 3: {
                  this.accountField = new TextField("Nhập tên tài khoản:", "", 32, TextField.ANY);
                  this.append(this.accountField);
                  this.append("Để lấy lại mật khẩu, trước tiên bạn phải liên kết điện thoại. Chúng tôi sẽ gửi mật khẩu tài khoản của bạn đến điện thoại bị ràng buộc của bạn dưới dạng một tin nhắn ngắn. Tôi chúc bạn chơi game vui vẻ!");
                  break;
               }
               // Password change is prefilled with the session account. The old password, new
               // password and confirmation start empty.
               case 4: {
                  this.accountField = new TextField("Nhập tên tài khoản:", AccountSession.getInstance().account, 32, TextField.ANY);
                  this.passwordField = new TextField("Vui lòng nhập mật khẩu cũ:", "", 32, TextField.ANY);
                  this.newPasswordField = new TextField("Vui lòng nhập mật khẩu mới:", "", 32, TextField.ANY);
                  this.newPasswordConfirmField = new TextField("Vui lòng nhập lại mật khẩu mới của bạn:", "", 32, TextField.ANY);
                  this.append(this.accountField);
                  this.append(this.passwordField);
                  this.append(this.newPasswordField);
                  this.append(this.newPasswordConfirmField);
                  break;
               }
               default:
                  break;
            }

            // All account sub-steps share the same OK and back commands, so commandAction picks
            // the sub-step from accountStep rather than from the command.
            this.okCommand = new Command("Xác định", 4, 0);
            this.backCommand = new Command("Trở về", 2, 1);
            this.addCommand(this.backCommand);
            this.addCommand(this.okCommand);
            break;
         // insertKind 0 and 2 give an empty title and content pair. Kind 1 gives a character name
         // and password prefilled from ChatConfig. Any other kind keeps whatever titleField and
         // contentField already hold.
         case 23: {
            this.setTitle(this.titleText);
            switch (this.insertKind) {
               case 0:
               case 2:
                  this.titleField = new TextField("Tiêu đề:", "", 32, TextField.ANY);
                  this.contentField = new TextField("Nội dung:", "", 5000, TextField.ANY);
                  break;
               case 1: {
                  String account;
                  String password;
                  // Blank only when both saved values are null. If just one is null, that field
                  // gets null initial text, which a MIDP TextField shows as empty.
                  if (ChatConfig.savedAccount == null && ChatConfig.savedPassword == null) {
                     account = "";
                     password = "";
                  } else {
                     account = ChatConfig.savedAccount;
                     password = ChatConfig.savedPassword;
                  }

                  this.titleField = new TextField("Tên nhân vật:", account, 32, TextField.ANY);
                  this.contentField = new TextField("Mật khẩu:", password, 32, TextField.ANY);
                  break;
               }
               default:
                  break;
            }

            this.append(this.titleField);
            this.append(this.contentField);
            this.okCommand = new Command("Xác định", 4, 0);
            this.backCommand = new Command("Trở về", 2, 1);
            this.addCommand(this.backCommand);
            this.addCommand(this.okCommand);
            break;
         }
         // Channel chat. It builds a choice list of the four fixed channels, then adds a guild row
         // if the player has a guild and a team row if teamId is nonzero, in that order. It then
         // preselects a row from chatContext or chatChannel.
         case 40: {
            this.nameField = new TextField("Tên nhân vật:", this.targetName, 32, TextField.ANY);
            this.contentField = new TextField("Nội dung:", this.draftText, 5000, TextField.ANY);
            this.okCommand = new Command("Xác định", 4, 0);
            this.backCommand = new Command("Trở về", 2, 10);
            // extraChannels counts the 0 to 2 rows beyond channelDescriptions. The second pass
            // below fills them under the same conditions, so added ends equal to extraChannels and
            // no slot is left null.
            byte extraChannels = 0;
            if (!CharacterData.player.guildName.equals("")) {
               extraChannels++;
            }

            if (CharacterData.player.teamId != 0) {
               extraChannels++;
            }

            // Example: a player with a guild but no team gets 5 rows, with the guild row at index
            // 4. A player with both gets 6 rows: guild at 4 and team at 5.
            String[] choices = new String[this.channelDescriptions.length + extraChannels];

            for (byte i = 0; i < this.channelDescriptions.length; i++) {
               choices[i] = this.channelDescriptions[i];
            }

            byte added = 0;
            if (!CharacterData.player.guildName.equals("")) {
               choices[this.channelDescriptions.length + added] = "Kênh: Bang Hội - Chỉ những người trong cùng một bang mới có thể nhìn thấy.";
               added++;
            }

            if (CharacterData.player.teamId != 0) {
               choices[this.channelDescriptions.length + added] = "Kênh: Nhóm - Chỉ những người trong cùng một nhóm mới có thể nhìn thấy.";
               added++;
            }

            // ChoiceGroup type 1 is EXCLUSIVE, so exactly one row is selected and getSelectedIndex
            // always returns a row.
            this.channelChoice = new ChoiceGroup("Lựa chọn kênh:", 1, choices, null);
            // The rows carry these channel codes: row 0 is code 0, row 1 is code 10, row 2 is code
            // 1, row 3 is code 2, row 4 is the first extra row, and row 5 is the team row when
            // both extras exist. Context 5 selects the team row wherever it sits, or row 1 when
            // there is no team. Example: team but no guild, so the team row is at 4 and 4 is
            // selected.
            if (GameState.getInstance().chatContext == 5) {
               if (CharacterData.player.teamId == 0) {
                  this.channelChoice.setSelectedIndex(1, true);
               } else if (CharacterData.player.guildName.length() <= 0) {
                  this.channelChoice.setSelectedIndex(4, true);
               } else {
                  this.channelChoice.setSelectedIndex(5, true);
               }
            } else if (GameState.getInstance().chatContext == 4 && CharacterData.player.guildName.length() > 0) {
               this.channelChoice.setSelectedIndex(4, true);
            } else {
               // Otherwise the stored channel code picks its row: 0 to row 0, 1 to row 2, 2 to row
               // 3, and 10 to row 1. Code 3 follows the same team rule as context 5. Code 4
               // selects the guild row, or row 1 without a guild. Other codes keep the default
               // first row.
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
                     if (CharacterData.player.teamId == 0) {
                        this.channelChoice.setSelectedIndex(1, true);
                        break;
                     }

                     if (CharacterData.player.guildName.length() <= 0) {
                        this.channelChoice.setSelectedIndex(4, true);
                        break;
                     }

                     this.channelChoice.setSelectedIndex(5, true);
                     break;
                  case 4:
                     if (CharacterData.player.guildName.length() <= 0) {
                        this.channelChoice.setSelectedIndex(1, true);
                        break;
                     }

                     this.channelChoice.setSelectedIndex(4, true);
                     break;
                  case 10:
                     this.channelChoice.setSelectedIndex(1, true);
                     break;
                  default:
                     break;
               }
            }

            // Code 10 maps to the last title, and any other code indexes channelNames directly, so
            // chatChannel must be 0 to 5 or 10 here.
            if (GameState.getInstance().chatChannel == 10) {
               this.setTitle("Bắt đầu một cuộc trò chuyện -" + this.channelNames[5]);
            } else {
               this.setTitle("Bắt đầu một cuộc trò chuyện -" + this.channelNames[GameState.getInstance().chatChannel]);
            }

            // Content is appended first, then the name, then the channel list, so a fresh form
            // holds exactly three items.
            this.append(this.contentField);
            this.append(this.nameField);
            this.append(this.channelChoice);
            // The item-insert command reuses the addMoneyCommand field, so kind 40 tells it apart
            // from a money command only through formType.
            this.addMoneyCommand = new Command("Chèn vật phẩm", 4, 2);
            this.addCommand(this.addMoneyCommand);
            this.addCommand(this.backCommand);
            this.addCommand(this.okCommand);
            this.extraCommand = new Command("Chèn cảm xúc", 4, 1);
            this.addCommand(this.extraCommand);
            // Quick phrases are stored as pairs; the first of each pair is the command label
            if (ChatConfig.quickPhrases != null) {
               // Only the first five pairs get commands, and an odd trailing entry is dropped by
               // the integer division. Example: 7 entries give 3 commands labelled from indices 0,
               // 2 and 4.
               for (byte i = 0; i < ChatConfig.quickPhrases.length / 2; i++) {
                  switch (i) {
                     case 0:
                        this.emoticonCommand1 = new Command("[" + ChatConfig.quickPhrases[i * 2] + "]", 4, 3);
                        this.addCommand(this.emoticonCommand1);
                        break;
                     case 1:
                        this.emoticonCommand2 = new Command("[" + ChatConfig.quickPhrases[i * 2] + "]", 4, 4);
                        this.addCommand(this.emoticonCommand2);
                        break;
                     case 2:
                        this.emoticonCommand3 = new Command("[" + ChatConfig.quickPhrases[i * 2] + "]", 4, 5);
                        this.addCommand(this.emoticonCommand3);
                        break;
                     case 3:
                        this.emoticonCommand4 = new Command("[" + ChatConfig.quickPhrases[i * 2] + "]", 4, 6);
                        this.addCommand(this.emoticonCommand4);
                        break;
                     case 4:
                        this.emoticonCommand5 = new Command("[" + ChatConfig.quickPhrases[i * 2] + "]", 4, 7);
                        this.addCommand(this.emoticonCommand5);
                        break;
                     default:
                        break;
                  }
               }
            }
            break;
         }
         // Private chat to targetName. draftText refills the content after a picker round trip.
         // Back is created with type 4, Command.OK, and is still matched by reference.
         case 41: {
            this.contentField = new TextField("Nội dung:", this.draftText, 5000, TextField.ANY);
            this.okCommand = new Command("Xác định", 4, 0);
            this.backCommand = new Command("Trở về", 4, 10);
            this.addMoneyCommand = new Command("Chèn vật phẩm", 4, 2);
            this.extraCommand = new Command("Chèn cảm xúc", 4, 1);
            this.setTitle("Bắt đầu một cuộc trò chuyện -" + this.targetName);
            this.append(this.contentField);
            this.addCommand(this.okCommand);
            this.addCommand(this.backCommand);
            this.addCommand(this.extraCommand);
            this.addCommand(this.addMoneyCommand);
            break;
         }
         // World broadcast form, refilled from draftText. It has no item command, only emotes.
         case 44: {
            this.setTitle("Kênh Thế Giới");
            this.contentField = new TextField("", this.draftText, 5000, TextField.ANY);
            this.append(this.contentField);
            this.append("Kênh: Thế giới - Thông báo này sẽ được gửi cứ năm giây một lần trong kênh thế giới, tổng cộng ba lần.");
            this.okCommand = new Command("Gửi", 4, 0);
            this.backCommand = new Command("Trở về", 2, 2);
            this.addCommand(this.okCommand);
            this.addCommand(this.backCommand);
            this.extraCommand = new Command("Chèn cảm xúc", 4, 1);
            this.addCommand(this.extraCommand);
            break;
         }
         default:
            break;
      }

      // Set last, once every command for the kind exists.
      this.setCommandListener(this);
   }

   /**
    * Deletes items from the last index down to 0, so each index stays valid while the form
    * shrinks. It then removes each command field by reference. The two halves have separate try
    * blocks, so a failure while deleting items does not stop the command removal. Errors are only
    * printed.
    */
   private void clearItems() {
      try {
         for (byte index = (byte)(this.size() - 1); index >= 0; index--) {
            this.delete(index);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      try {
         this.removeCommand(this.okCommand);
         this.removeCommand(this.backCommand);
         this.removeCommand(this.extraCommand);
         this.removeCommand(this.cancelCommand);
         this.removeCommand(this.addMoneyCommand);
         this.removeCommand(this.emoticonCommand1);
         this.removeCommand(this.emoticonCommand2);
         this.removeCommand(this.emoticonCommand3);
         this.removeCommand(this.emoticonCommand4);
         this.removeCommand(this.emoticonCommand5);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Dispatches on formType, not on which fields happen to exist. The ticker is cleared first, so
    * an earlier error disappears on any new command. Any exception inside, such as a null field or
    * a failed lookup, is printed and closes the form, which also discards the singleton.
    */
   public void commandAction(Command command, Displayable displayable) {
      this.setTicker(null);

      try {
         switch (this.formType) {
            // For this kind, back closes only the NPC menu and leaves this form's state untouched.
            case -102:
               if (command == this.backCommand) {
                  ClientSession.getInstance().closeMenu();
                  return;
               }

               // The checks run in this order: null text, spaces (ASCII or full-width U+3000) in
               // the trimmed name, too short, the player's own name, then too long. A name longer
               // than maxInputLength skips the send block and returns with the form still open and
               // no error.
               if (command == this.okCommand) {
                  if (this.nameField.getString() == null) {
                     this.showError("Tên nhân vật không thể để trống!");
                     return;
                  }

                  if (this.nameField.getString().trim().indexOf(" ") == -1 && this.nameField.getString().trim().indexOf("　") == -1) {
                     byte nameLength = (byte)this.nameField.getString().trim().length();
                     // `nameLength <= min - 1` is the same as `nameLength < min`. Example with
                     // minInputLength 2: one character is rejected and cleared, and two characters
                     // pass.
                     if (nameLength <= GameState.getInstance().minInputLength - 1) {
                        this.nameField.setString("");
                        this.showError("Nhập ít nhất" + GameState.getInstance().minInputLength + "Trong các nhân vật");
                        return;
                     }

                     // Compares the untrimmed text with the player's own name and clears the field
                     // on a match.
                     if (this.nameField.getString().equals(CharacterData.player.name)) {
                        this.nameField.setString("");
                        this.showError("Tên nhân vật đã được sử dụng!");
                        return;
                     }

                     if (nameLength <= GameState.getInstance().maxInputLength) {
                        String name = this.nameField.getString().trim();
                        String title = "";
                        if (this.titleField.getString() != null) {
                           title = this.titleField.getString().trim();
                        }

                        String content = "";
                        if (this.contentField.getString() != null) {
                           content = this.contentField.getString().trim();
                        }

                        // Without a current NPC nothing is sent, but the menu and this form still
                        // close.
                        if (GameState.getInstance().currentNpc != null) {
                           // The top of dialogStack is the conversation in progress. slot is the
                           // chosen option, taken from GameState.menuIndex, except for thread
                           // types 10 and 11, which use ClientSession's selected index.
                           byte stackSize = (byte)GameState.getInstance().dialogStack.size();
                           MessageThread thread = (MessageThread)GameState.getInstance().dialogStack.elementAt(stackSize - 1);
                           short slot;
                           if (thread.type != 10 && thread.type != 11) {
                              slot = (short)GameState.getInstance().menuIndex;
                           } else {
                              slot = ClientSession.getInstance().getSelectedIndex();
                           }

                           // While the chosen option has steps after dialogStep, the name is
                           // stored in enteredName, the current step's dialog is shown instead of
                           // sending, and dialogStep advances by one. Example with 3 steps: at
                           // dialogStep 0 and 1 the dialog is shown, and at 2 the request is sent.
                           if (thread != null
                              && thread.steps != null
                              && thread.steps[slot] != null
                              && GameState.getInstance().dialogStep + 1 < thread.steps[slot].length) {
                              GameState.getInstance().enteredName = name;
                              String stepText = thread.steps[slot][GameState.getInstance().dialogStep].text;
                              byte stepAction = thread.steps[slot][GameState.getInstance().dialogStep].kind;
                              ClientSession.getInstance().showNpcDialog(stepText, 0, slot, stepAction, 0);
                              GameState.getInstance().dialogStep++;
                           } else {
                              // A top-level thread (stack size 1) targets the chosen option's id,
                              // while deeper threads target their own actionId. The request is
                              // then chosen in priority order: attached item, then a text reply
                              // for type 10, then money, then a plain option choice.
                              int targetId = stackSize == 1 ? thread.optionIds[slot] : thread.actionId;
                              byte kind = thread.npcType;
                              int serverId = GameState.getInstance().currentNpc.npcId;
                              if (GameState.getInstance().attachmentItems != null) {
                                 ChatPlayer item = (ChatPlayer)GameState.getInstance().attachmentItems
                                    .get(new Integer(GameState.getInstance().itemBag.getSelectedId()));
                                 // Only a null title is replaced by the item name. Empty text is
                                 // sent as it is.
                                 if (this.titleField.getString() == null) {
                                    title = item.name;
                                 }

                                 // A count of 0 is sent as 1, matching the attachment line that
                                 // setupForm shows.
                                 PacketSender.getInstance()
                                    .sendItemMail(serverId, kind, targetId, (byte)0, GameState.getInstance().itemBag.getSelectedId(),
                                       item.typeId,
                                       GameState.getInstance().attachCount == 0 ? 1 : GameState.getInstance().attachCount,
                                       name, title, content);
                              } else if (thread.type == 10) {
                                 PacketSender.getInstance().sendNpcText(serverId, kind, targetId, name);
                              } else if (GameState.getInstance().attachCount != 0) {
                                 if (this.titleField.getString() == null) {
                                    title = "Bạc";
                                 }

                                 PacketSender.getInstance()
                                    .sendMoneyMail(serverId, kind, targetId, (byte)3, GameState.getInstance().attachCount, name, title, content);
                              } else {
                                 PacketSender.getInstance()
                                    .sendNpcOption(serverId, kind, targetId, (byte)ClientSession.getInstance().getSelectedIndex(), name);
                              }

                              // Marks the overlay as waiting for the server's answer to the
                              // request just sent.
                              ScreenOverlay.getInstance().setWaiting(true);
                           }
                        }

                        ClientSession.getInstance().closeMenu();
                        this.closeForm();
                     }

                     return;
                  }

                  this.showError("Không được sử dụng dấu cách!");
                  return;
               }

               // Sets mailMode 1, switches the bag panel to its first tab, requests the bag for
               // the current NPC, and shows the overlay without closeForm. This instance and its
               // typed fields therefore stay for the return trip.
               if (command == this.addMoneyCommand) {
                  GameState.getInstance().mailMode = 1;
                  ClientSession.getInstance().bagPanel.selectTab((byte)0);
                  int serverId = GameState.getInstance().currentNpc.npcId;
                  PacketSender.getInstance().requestBag(serverId, (byte)1, 800001);
                  this.exitToMain();
               }

               return;
            // Stores the trimmed shop name in ClientSession only. Nothing is sent from here.
            case -101:
               if (command == this.backCommand) {
                  this.closeForm();
                  return;
               }

               if (command == this.okCommand) {
                  if ((byte)this.nameField.getString().trim().length() <= 0) {
                     this.nameField.setString("");
                     this.showError("Tên cửa hàng không được để trống!");
                     return;
                  }

                  ClientSession.getInstance().shopName = this.nameField.getString().trim();
                  this.closeForm();
               }

               return;
            // Uses the same checks and NPC step logic as kind -102, but without a title or
            // content. Mail requests carry empty strings, the item key comes from ClientSession's
            // selected item key, and money passes the selected index as its fourth argument
            // instead of 3.
            case -100:
               if (command == this.backCommand) {
                  this.closeForm();
                  return;
               }

               if (command == this.okCommand) {
                  // Here the space check runs on the untrimmed text, so leading or trailing spaces
                  // are rejected as well.
                  if (this.nameField.getString().indexOf(" ") == -1 && this.nameField.getString().indexOf("　") == -1) {
                     byte nameLength = (byte)this.nameField.getString().trim().length();
                     if (nameLength <= GameState.getInstance().minInputLength - 1) {
                        this.nameField.setString("");
                        this.showError("Nhập ít nhất" + GameState.getInstance().minInputLength + "Trong các nhân vật");
                        return;
                     }

                     if (this.nameField.getString().equals(CharacterData.player.name)) {
                        this.nameField.setString("");
                        this.showError("Tên này đã được sử dụng!");
                        return;
                     }

                     // As with -102, a name longer than maxInputLength returns without closing the
                     // form or showing an error.
                     if (nameLength <= GameState.getInstance().maxInputLength) {
                        String name = this.nameField.getString().trim();
                        if (GameState.getInstance().currentNpc != null) {
                           byte stackSize = (byte)GameState.getInstance().dialogStack.size();
                           MessageThread thread = (MessageThread)GameState.getInstance().dialogStack.elementAt(stackSize - 1);
                           short slot;
                           if (thread.type != 10 && thread.type != 11) {
                              slot = (short)GameState.getInstance().menuIndex;
                           } else {
                              slot = ClientSession.getInstance().getSelectedIndex();
                           }

                           if (thread != null
                              && thread.steps != null
                              && thread.steps[slot] != null
                              && GameState.getInstance().dialogStep + 1 < thread.steps[slot].length) {
                              GameState.getInstance().enteredName = name;
                              String stepText = thread.steps[slot][GameState.getInstance().dialogStep].text;
                              byte stepAction = thread.steps[slot][GameState.getInstance().dialogStep].kind;
                              ClientSession.getInstance().showNpcDialog(stepText, 0, slot, stepAction, 0);
                              GameState.getInstance().dialogStep++;
                           } else {
                              int targetId = stackSize == 1 ? thread.optionIds[slot] : thread.actionId;
                              byte kind = thread.npcType;
                              int serverId = GameState.getInstance().currentNpc.npcId;
                              if (GameState.getInstance().attachmentItems != null) {
                                 ChatPlayer item = (ChatPlayer)GameState.getInstance().attachmentItems
                                    .get(new Integer(ClientSession.getInstance().getSelectedItemKey()));
                                 PacketSender.getInstance()
                                    .sendItemMail(serverId, kind, targetId, (byte)0, ClientSession.getInstance().getSelectedItemKey(),
                                       item.typeId,
                                       GameState.getInstance().attachCount == 0 ? 1 : GameState.getInstance().attachCount,
                                       name, "", "");
                              } else if (thread.type == 10) {
                                 PacketSender.getInstance().sendNpcText(serverId, kind, targetId, name);
                              } else if (GameState.getInstance().attachCount != 0) {
                                 PacketSender.getInstance()
                                    .sendMoneyMail(serverId, kind, targetId, (byte)ClientSession.getInstance().getSelectedIndex(),
                                       GameState.getInstance().attachCount, name, "", "");
                              } else {
                                 PacketSender.getInstance()
                                    .sendNpcOption(serverId, kind, targetId, (byte)ClientSession.getInstance().getSelectedIndex(), name);
                              }

                              ScreenOverlay.getInstance().setWaiting(true);
                           }
                        }

                        this.closeForm();
                     }

                     return;
                  }

                  this.showError("Không thể chứa dấu cách!");
               }

               return;
            // The reply is trimmed before the emptiness check, so a reply of only spaces is
            // rejected. The trimmed text is sent to the target stored by openGmReply.
            case -71:
               if (command == this.backCommand) {
                  this.closeForm();
                  return;
               }

               if (command == this.okCommand) {
                  if (this.contentField.getString().trim().length() < 1) {
                     this.showError("Nội dung không thể để trống!");
                     return;
                  }

                  PacketSender.getInstance().sendGmReply(this.targetName, this.contentField.getString().trim());
                  this.closeForm();
               }

               return;
            // Sends the category as the selected index plus one, together with the content
            // untrimmed. Only the emptiness check uses the trimmed text.
            case -70:
               if (command == this.backCommand) {
                  this.closeForm();
                  return;
               }

               if (command == this.okCommand) {
                  if (this.contentField.getString().trim().length() < 1) {
                     this.showError("Nội dung không thể để trống!");
                     return;
                  }

                  PacketSender.getInstance()
                     .sendGmRequest((byte)(this.channelChoice.getSelectedIndex() + 1), this.contentField.getString());
                  this.closeForm();
               }

               return;
            case -48:
               if (command == this.backCommand) {
                  this.closeForm();
               }

               return;
            // Both fields must be non-blank after trimming, and the untrimmed text is what gets
            // sent. Waiting is set before sending. Any pending popup on the overlay is dismissed
            // and cleared before the form closes.
            case -44:
               if (command == this.backCommand) {
                  this.closeForm();
                  return;
               }

               if (command == this.okCommand) {
                  if (this.titleField.getString().trim().length() < 1) {
                     this.showError("Chủ đề không thể để trống!");
                     return;
                  }

                  if (this.contentField.getString().trim().length() < 1) {
                     this.showError("Nội dung không thể để trống!");
                     return;
                  }

                  ScreenOverlay.getInstance().setWaiting(true);
                  if (this.composeMode == 0) {
                     // A new article goes out with "0" as its parent, and a reply with
                     // replyTarget. Both go to GameState.boardId, narrowed to a short.
                     PacketSender.getInstance()
                        .sendPost("0", this.titleField.getString(), this.contentField.getString(),
                           (short)GameState.getInstance().boardId);
                  } else if (this.composeMode == 1) {
                     PacketSender.getInstance()
                        .sendPost(this.replyTarget, this.titleField.getString(), this.contentField.getString(),
                           (short)GameState.getInstance().boardId);
                  }

                  if (ScreenOverlay.getInstance().pendingPopup != null) {
                     ScreenOverlay.getInstance().pendingPopup.dismiss();
                     ScreenOverlay.getInstance().pendingPopup = null;
                  }

                  this.closeForm();
               }

               return;
            case -42:
               // Back discards the dialog stack, closes, and reopens the current NPC's mail
               // screen. It sets the header from the NPC's title and head id, sends an open
               // request for the NPC, and opens screen 1. GameState.currentNpc must be set for
               // this path.
               if (command == this.backCommand) {
                  GameState.getInstance().dialogStack = null;
                  this.closeForm();
                  String serverName = GameState.getInstance().currentNpc.getTitle();
                  ClientSession.getInstance().setNpcHeader(serverName, GameState.getInstance().currentNpc.headId);
                  PacketSender.getInstance().openNpc(GameState.getInstance().currentNpc.npcId);
                  ClientSession.getInstance().openScreen((byte)1, "Quản lý thư");
                  return;
               }

               if (command == this.okCommand) {
                  // The checks run in this order: null name, a name of at most one character after
                  // trimming, empty title, empty content. A null title or content skips its own
                  // check.
                  if (this.nameField.getString() == null) {
                     this.showError("Biệt hiệu không thể để trống!");
                     return;
                  }

                  if (this.nameField.getString() != null && this.nameField.getString().trim().length() <= 1) {
                     this.nameField.setString("");
                     this.showError("Tên hiệu phải lớn hơn 2 ký tự!");
                     return;
                  }

                  if (this.titleField.getString() != null && this.titleField.getString().trim().length() < 1) {
                     this.showError("Chủ đề không thể để trống!");
                     return;
                  }

                  if (this.contentField.getString() != null && this.contentField.getString().trim().length() < 1) {
                     this.showError("Nội dung không thể để trống!");
                     return;
                  }

                  // The target is resolved from the top dialog thread exactly as in kind -102, so
                  // dialogStack must still hold that thread.
                  byte stackSize = (byte)GameState.getInstance().dialogStack.size();
                  MessageThread thread = (MessageThread)GameState.getInstance().dialogStack.elementAt(stackSize - 1);
                  short slot;
                  if (thread.type != 10 && thread.type != 11) {
                     slot = (short)GameState.getInstance().menuIndex;
                  } else {
                     slot = ClientSession.getInstance().getSelectedIndex();
                  }

                  int targetId = stackSize == 1 ? thread.optionIds[slot] : thread.actionId;
                  int serverId = GameState.getInstance().currentNpc.npcId;
                  // Sends the mail through the NPC with 20 and 5 as the second and fourth
                  // arguments and the untrimmed text of all three fields. mailMode is then reset
                  // to 0.
                  PacketSender.getInstance()
                     .sendNpcMail(serverId, (byte)20, targetId, (byte)5, this.nameField.getString(), this.titleField.getString(),
                        this.contentField.getString());
                  GameState.getInstance().mailMode = 0;
                  ClientSession.getInstance().closeMenu();
                  this.closeForm();
                  return;
               }

               // Unlike kind -102, this sets mailMode to 0 and leaves the bag tab unchanged before
               // requesting the bag. The form stays alive for the return trip.
               if (command == this.addMoneyCommand) {
                  GameState.getInstance().mailMode = 0;
                  int serverId = GameState.getInstance().currentNpc.npcId;
                  PacketSender.getInstance().requestBag(serverId, (byte)1, 800001);
                  this.exitToMain();
               }

               return;
            // Direct mail. The name must be longer than one character after trimming, and the
            // title and content must be non-blank. The untrimmed text of all three is sent.
            case -37:
               if (command == this.backCommand) {
                  this.closeForm();
                  return;
               }

               if (command == this.okCommand) {
                  if (this.nameField.getString().trim().length() <= 1) {
                     this.nameField.setString("");
                     this.showError("Tên hiệu phải nhiều hơn 2 ký tự!");
                     return;
                  }

                  if (this.titleField.getString().trim().length() < 1) {
                     this.showError("Chủ đề không thể để trống!");
                     return;
                  }

                  if (this.contentField.getString().trim().length() < 1) {
                     this.showError("Nội dung không thể để trống!");
                     return;
                  }

                  PacketSender.getInstance()
                     .sendMail(this.nameField.getString(), this.titleField.getString(), this.contentField.getString());
                  GameState.getInstance().mailMode = 0;
                  ClientSession.getInstance().closeMenu();
                  this.closeForm();
               }

               return;
            // The trimmed character name goes to GameState.topUpTarget. When no overlay dialog is
            // active, the screen manager is set to mode 4 and state 3 before screen -24 opens.
            case -23:
               if (command == this.backCommand) {
                  this.closeForm();
                  return;
               }

               if (command == this.okCommand) {
                  if ((byte)this.nameField.getString().trim().length() <= 0) {
                     this.nameField.setString("");
                     this.showError("Tên nhân vật không được để trống!");
                     return;
                  }

                  GameState.getInstance().topUpTarget = this.nameField.getString().trim();
                  if (ScreenOverlay.getInstance().activeDialog == null) {
                     ScreenManager.getInstance().setMode(4);
                     ScreenManager.getInstance().setState((byte)3);
                  }

                  ClientSession.getInstance().openScreen((byte)-24, "为他人充值");
                  this.closeForm();
               }

               return;
            // Both the serial and the card code must be non-empty after trimming, and a failure
            // clears both fields together. Accepted values go to GameState, and screen -20 opens
            // for confirmation.
            case -19:
               if (command == this.backCommand) {
                  this.closeForm();
                  return;
               }

               if (command == this.okCommand) {
                  byte serialLength = (byte)this.serialField.getString().trim().length();
                  byte cardLength = (byte)this.cardField.getString().trim().length();
                  if (serialLength > 0 && cardLength > 0) {
                     GameState.getInstance().cardSerial = this.serialField.getString().trim();
                     GameState.getInstance().cardCode = this.cardField.getString().trim();
                     if (ScreenOverlay.getInstance().activeDialog == null) {
                        ScreenManager.getInstance().setState((byte)3);
                     }

                     ClientSession.getInstance().openScreen((byte)-20, "Xác nhận nạp tiền");
                     this.closeForm();
                     return;
                  }

                  this.serialField.setString("");
                  this.cardField.setString("");
                  this.showError("Mã thẻ không được để trống!");
               }

               return;
            // Role name: no spaces, at least two characters. The own-name check applies only when
            // ServerConfig.loginMode is 1.
            case 19:
               if (command == this.backCommand) {
                  this.closeForm();
                  return;
               }

               if (command == this.okCommand) {
                  if (this.nameField.getString().indexOf(" ") == -1 && this.nameField.getString().indexOf("　") == -1) {
                     byte nameLength = (byte)this.nameField.getString().trim().length();
                     if (nameLength <= 1) {
                        this.nameField.setString("");
                        this.showError("Tên phải lớn hơn 2 ký tự!");
                        return;
                     }

                     if (ServerConfig.loginMode == 1 && this.nameField.getString().equals(CharacterData.player.name)) {
                        this.nameField.setString("");
                        this.showError("Tên này đã được sử dụng!");
                        return;
                     }

                     if (nameLength <= 32) {
                        // The name is stored in AccountSession with nameState 1. The form closes
                        // before submitRoleName runs, so that call sees the overlay rather than
                        // this form.
                        String name = this.nameField.getString().trim();
                        AccountSession.getInstance().roleName = name;
                        AccountSession.getInstance().nameState = 1;
                        if (ServerConfig.loginMode != 1) {
                        }

                        this.closeForm();
                        AccountSession.getInstance().submitRoleName();
                     }

                     return;
                  }

                  this.showError("Tên không được chứa dấu cách!");
               }

               return;
            // Name lookup, with the same space and length rules as kind 19. A request is sent only
            // while an overlay dialog is active; otherwise the form just closes.
            case 20:
               if (command == this.backCommand) {
                  this.closeForm();
                  return;
               }

               if (command == this.okCommand) {
                  if (this.nameField.getString().indexOf(" ") == -1 && this.nameField.getString().indexOf("　") == -1) {
                     byte nameLength = (byte)this.nameField.getString().trim().length();
                     if (nameLength <= 1) {
                        this.nameField.setString("");
                        this.showError("Tên phải nhiều hơn 2 ký tự!");
                        return;
                     }

                     if (ServerConfig.loginMode == 1 && this.nameField.getString().equals(CharacterData.player.name)) {
                        this.nameField.setString("");
                        this.showError("Tên nhân vật đã được sử dụng!");
                        return;
                     }

                     if (nameLength <= 32) {
                        String name = this.nameField.getString().trim();
                        if (ScreenOverlay.getInstance().activeDialog != null) {
                           // Screens -31, -32 and -33 send relation requests with 1, 2 and 3 as
                           // the last code, and -50 sends a name request. Screens 34 and 35 use
                           // the two lookups by name. Any other screen sends nothing.
                           switch (ClientSession.getInstance().getScreenId()) {
                              case -50:
                                 PacketSender.getInstance().sendNameRequest((byte)1, name);
                                 break;
                              case -33:
                                 PacketSender.getInstance().sendRelationRequest((byte)2, (byte)3, name);
                                 break;
                              case -32:
                                 PacketSender.getInstance().sendRelationRequest((byte)2, (byte)2, name);
                                 break;
                              case -31:
                                 PacketSender.getInstance().sendRelationRequest((byte)2, (byte)1, name);
                                 break;
                              case 34:
                                 PacketSender.getInstance().requestByName(name);
                                 break;
                              case 35:
                                 PacketSender.getInstance().lookupByName(name);
                                 break;
                              default:
                                 break;
                           }
                        }

                        this.closeForm();
                     }

                     return;
                  }

                  this.showError("Tên nhân vật không được chứa dấu cách!");
               }

               return;
            case 21:
               // Back removes the top entry of dialogStack before closing, so the stack must not
               // be empty.
               if (command == this.backCommand) {
                  int stackSize = GameState.getInstance().dialogStack.size();
                  GameState.getInstance().dialogStack.removeElementAt(stackSize - 1);
                  this.closeForm();
                  return;
               }

               // fieldTexts is replaced by a new array before any value is checked. After submit
               // the labels used to build the fields are gone, and a failed check leaves the array
               // filled only up to the bad field.
               if (command == this.okCommand) {
                  boolean valid = true;
                  if (GameState.getInstance().fieldLimits != null
                     && GameState.getInstance().fieldLimits.length > 0) {
                     int fieldCount = GameState.getInstance().fieldLimits.length;
                     if (fieldCount > 0) {
                        GameState.getInstance().fieldTexts = new String[fieldCount];

                        for (int i = 0; i < fieldCount; i++) {
                           // Each value must be between 1 and its limit in characters after
                           // trimming. The first failure shows the empty-content error and stops
                           // the loop. Example: limits {4, 8} with "abc" and "" store "abc", then
                           // fail on the second field.
                           byte valueLength = (byte)this.dynamicFields[i].getString().trim().length();
                           if (valueLength <= 0 || valueLength > GameState.getInstance().fieldLimits[i]) {
                              valid = false;
                              this.showError("Nội dung không thể để trống!");
                              break;
                           }

                           GameState.getInstance().fieldTexts[i] = this.dynamicFields[i].getString().trim();
                        }
                     }

                     // On success it sends scriptId as a short, the top thread's npcType and
                     // actionId, and all the values. It then pops that thread and closes.
                     if (valid) {
                        short templateId = (short)GameState.getInstance().scriptId;
                        int stackSize = GameState.getInstance().dialogStack.size();
                        MessageThread thread = (MessageThread)GameState.getInstance().dialogStack.elementAt(stackSize - 1);
                        PacketSender.getInstance()
                           .sendFormInput(templateId, thread.npcType, thread.actionId, GameState.getInstance().fieldTexts);
                        GameState.getInstance().dialogStack.removeElementAt(stackSize - 1);
                        this.closeForm();
                     }

                     return;
                  }
               }

               return;
            case 22:
               // Back closes first, then, if a relogin is pending, logs in again with ChatConfig's
               // saved account and clears the flag. Backing out of step 0 still sets loginState to
               // 3.
               if (command == this.backCommand) {
                  this.closeForm();
                  if (GameState.getInstance().pendingRelogin) {
                     if (ChatConfig.savedAccount != null) {
                        ScreenOverlay.getInstance().setWaiting(true);
                        PacketSender.getInstance().login(ChatConfig.savedAccount, ChatConfig.savedPassword, (byte)2);
                     }

                     GameState.getInstance().pendingRelogin = false;
                  }

                  if (this.accountStep == 0) {
                     AccountSession.getInstance().loginState = 3;
                  }

                  return;
               }

               if (command == this.okCommand) {
                  switch (this.accountStep) {
                     case 0:
                        // Step 0: the account and password must contain no ASCII or full-width
                        // spaces, be 6 to 32 characters after trimming, and pass StringValidator.
                        // Accepted values go into both GameState and AccountSession, and
                        // loginState becomes 3. No request is sent from here.
                        if (this.accountField.getString().trim().indexOf(" ") == -1
                           && this.accountField.getString().trim().indexOf("　") == -1
                           && this.passwordField.getString().trim().indexOf(" ") == -1
                           && this.passwordField.getString().trim().indexOf("　") == -1) {
                           byte accountLength = (byte)this.accountField.getString().trim().length();
                           byte passwordLength = (byte)this.passwordField.getString().trim().length();
                           String account = this.accountField.getString().trim();
                           String password = this.passwordField.getString().trim();
                           boolean valid = true;
                           // The two lengths are checked together. Example: a 5-character account
                           // with an 8-character password fails with the shared length error
                           // before any character check runs.
                           if (accountLength >= 6 && 32 >= accountLength && passwordLength >= 6 && 32 >= passwordLength) {
                              if (StringValidator.hasInvalidChars(account)) {
                                 valid = false;
                                 this.showError("Tài khoản chỉ có thể bao gồm các chữ cái và số!");
                                 return;
                              }

                              if (StringValidator.hasInvalidChars(password)) {
                                 valid = false;
                                 this.showError("Mật khẩu chỉ có thể bao gồm các chữ cái và số!");
                                 return;
                              }

                              if (valid) {
                                 GameState.getInstance().savedAccount = account;
                                 GameState.getInstance().savedPassword = password;
                                 AccountSession.getInstance().account = account;
                                 AccountSession.getInstance().password = password;
                                 this.closeForm();
                                 AccountSession.getInstance().loginState = 3;
                              }

                              return;
                           }

                           valid = false;
                           this.showError("Tên tài khoản và mật khẩu có độ dài từ 6 - 32 ký tự");
                           return;
                        }

                        this.showError("Tài khoản hoặc mật khẩu không thể chứa dấu cách!");
                        return;
                     // Register: the same rules as step 0, plus the confirmation must pass
                     // StringValidator and match exactly. The request type is set to 2 before
                     // register is called with the literal string "null" as its third argument.
                     case 1:
                        if (this.accountField.getString().trim().indexOf(" ") == -1
                           && this.accountField.getString().trim().indexOf("　") == -1
                           && this.passwordField.getString().trim().indexOf(" ") == -1
                           && this.passwordField.getString().trim().indexOf("　") == -1) {
                           byte accountLength = (byte)this.accountField.getString().trim().length();
                           byte passwordLength = (byte)this.passwordField.getString().trim().length();
                           byte confirmLength = (byte)this.confirmPasswordField.getString().trim().length();
                           String account = this.accountField.getString().trim();
                           String password = this.passwordField.getString().trim();
                           String confirm = this.confirmPasswordField.getString().trim();
                           boolean valid = true;
                           if (accountLength >= 6 && 32 >= accountLength && passwordLength >= 6 && 32 >= passwordLength) {
                              if (StringValidator.hasInvalidChars(account)) {
                                 valid = false;
                                 this.showError("Tài khoản chỉ có thể bao gồm các chữ cái và số!");
                                 return;
                              }

                              if (!StringValidator.hasInvalidChars(password) && !StringValidator.hasInvalidChars(confirm)) {
                                 if (passwordLength == confirmLength && password.equals(confirm)) {
                                    if (valid) {
                                       AccountSession.getInstance().account = account;
                                       AccountSession.getInstance().password = password;
                                       this.closeForm();
                                       ScreenOverlay.getInstance().setWaiting(true);
                                       PacketSender.getInstance().setRequestType((byte)2);
                                       PacketSender.getInstance()
                                          .register(
                                             AccountSession.getInstance().account,
                                             AccountSession.getInstance().password,
                                             "null"
                                          );
                                    }

                                    return;
                                 }

                                 valid = false;
                                 this.showError("Các mật khẩu là khác nhau!");
                                 return;
                              }

                              valid = false;
                              this.showError("Mật khẩu chỉ có thể bao gồm các chữ cái và số!");
                              return;
                           }

                           valid = false;
                           this.showError("Tên tài khoản và mật khẩu có độ dài từ 6 - 32 ký tự");
                           return;
                        }

                        this.showError("Tài khoản hoặc mật khẩu không thể chứa dấu cách!");
                        return;
                     // Bind phone: the typed password must equal AccountSession.password. Both
                     // phone entries must be exactly 11 characters, pass StringValidator and
                     // match, and then the confirmation copy is sent. If a relogin is pending, the
                     // saved ChatConfig account logs in again and the flag clears.
                     case 2:
                        if (this.accountField.getString().trim().indexOf(" ") == -1
                           && this.accountField.getString().trim().indexOf("　") == -1
                           && this.passwordField.getString().trim().indexOf(" ") == -1
                           && this.passwordField.getString().trim().indexOf("　") == -1) {
                           byte accountLength = (byte)this.accountField.getString().trim().length();
                           byte passwordLength = (byte)this.passwordField.getString().trim().length();
                           byte phoneLengthValue = (byte)this.phoneField.getString().trim().length();
                           byte phoneConfirmLength = (byte)this.phoneConfirmField.getString().trim().length();
                           String account = this.accountField.getString().trim();
                           String password = this.passwordField.getString().trim();
                           String phone = this.phoneField.getString().trim();
                           String phoneConfirm = this.phoneConfirmField.getString().trim();
                           boolean valid = true;
                           if (accountLength >= 6 && 32 >= accountLength && passwordLength >= 6 && 32 >= passwordLength) {
                              if (StringValidator.hasInvalidChars(account)) {
                                 valid = false;
                                 this.showError("Tài khoản chỉ có thể bao gồm các chữ cái và số");
                                 return;
                              }

                              if (StringValidator.hasInvalidChars(password)) {
                                 valid = false;
                                 this.showError("Mật khẩu chỉ có thể bao gồm các chữ cái và số");
                                 return;
                              }

                              if (!password.equals(AccountSession.getInstance().password)) {
                                 valid = false;
                                 this.showError("Sai mật khẩu");
                                 return;
                              }

                              if (phoneLengthValue == 11 && phoneConfirmLength == 11) {
                                 if (!StringValidator.hasInvalidChars(phone) && !StringValidator.hasInvalidChars(phoneConfirm)) {
                                    if (phoneLengthValue == phoneConfirmLength && phone.equals(phoneConfirm)) {
                                       if (valid) {
                                          this.closeForm();
                                          ScreenOverlay.getInstance().setWaiting(true);
                                          PacketSender.getInstance().bindPhone(account, password, phoneConfirm);
                                          if (GameState.getInstance().pendingRelogin) {
                                             if (ChatConfig.savedAccount != null) {
                                                ScreenOverlay.getInstance().setWaiting(true);
                                                PacketSender.getInstance()
                                                   .login(ChatConfig.savedAccount, ChatConfig.savedPassword, (byte)2);
                                             }

                                             GameState.getInstance().pendingRelogin = false;
                                             return;
                                          }
                                       }

                                       return;
                                    }

                                    valid = false;
                                    this.showError("Số điện thoại di động là khác nhau");
                                    return;
                                 }

                                 valid = false;
                                 this.showError("Số điện thoại di động không chính xác");
                                 return;
                              }

                              valid = false;
                              this.showError("Số điện thoại di động không chính xác");
                              return;
                           }

                           valid = false;
                           this.showError("Tên tài khoản và mật khẩu có độ dài từ 6 - 32 ký tự");
                           return;
                        }

                        this.showError("Tài khoản hoặc mật khẩu không thể chứa dấu cách");
                        return;
                     // Recover: only the account is checked (no spaces, 6 to 32 characters,
                     // StringValidator) before recoverPassword is called with it.
                     case 3:
                        if (this.accountField.getString().trim().indexOf(" ") == -1
                           && this.accountField.getString().trim().indexOf("　") == -1) {
                           byte accountLength = (byte)this.accountField.getString().trim().length();
                           String account = this.accountField.getString().trim();
                           boolean valid = true;
                           if (accountLength >= 6 && accountLength <= 32) {
                              if (StringValidator.hasInvalidChars(account)) {
                                 valid = false;
                                 this.showError("Tài khoản chỉ có thể bao gồm các chữ cái và số");
                                 return;
                              }

                              if (valid) {
                                 this.closeForm();
                                 ScreenOverlay.getInstance().setWaiting(true);
                                 PacketSender.getInstance().recoverPassword(account);
                              }

                              return;
                           }

                           valid = false;
                           this.showError("Tài khoản có độ dài từ 6 - 32 ký tự");
                           return;
                        }

                        this.showError("Tài khoản hoặc mật khẩu không thể chứa dấu cách!");
                        return;
                     // Change password: all four entries must be 6 to 32 characters without
                     // spaces, and the old one must match AccountSession.password. The new entries
                     // must pass StringValidator and match. changePassword receives the
                     // confirmation copy as the new password.
                     case 4:
                        if (this.accountField.getString().trim().indexOf(" ") == -1
                           && this.accountField.getString().trim().indexOf("　") == -1
                           && this.passwordField.getString().trim().indexOf(" ") == -1
                           && this.passwordField.getString().trim().indexOf("　") == -1
                           && this.newPasswordField.getString().trim().indexOf(" ") == -1
                           && this.newPasswordField.getString().trim().indexOf("　") == -1
                           && this.newPasswordConfirmField.getString().trim().indexOf(" ") == -1
                           && this.newPasswordConfirmField.getString().trim().indexOf("　") == -1) {
                           byte accountLength = (byte)this.accountField.getString().trim().length();
                           byte passwordLength = (byte)this.passwordField.getString().trim().length();
                           byte newPasswordLength = (byte)this.newPasswordField.getString().trim().length();
                           byte newConfirmLength = (byte)this.newPasswordConfirmField.getString().trim().length();
                           String account = this.accountField.getString().trim();
                           String password = this.passwordField.getString().trim();
                           String newPassword = this.newPasswordField.getString().trim();
                           String newConfirm = this.newPasswordConfirmField.getString().trim();
                           boolean valid = true;
                           if (accountLength >= 6
                              && 32 >= accountLength
                              && passwordLength >= 6
                              && 32 >= passwordLength
                              && newPasswordLength >= 6
                              && 32 >= newPasswordLength
                              && newConfirmLength >= 6
                              && 32 >= newConfirmLength) {
                              if (StringValidator.hasInvalidChars(account)) {
                                 valid = false;
                                 this.showError("Tài khoản chỉ có thể bao gồm các chữ cái và số!");
                                 return;
                              }

                              if (StringValidator.hasInvalidChars(password)) {
                                 valid = false;
                                 this.showError("Mật khẩu chỉ có thể bao gồm các chữ cái và số!");
                                 return;
                              }

                              if (!password.equals(AccountSession.getInstance().password)) {
                                 valid = false;
                                 this.showError("Sai mật khẩu!");
                                 return;
                              }

                              if (!StringValidator.hasInvalidChars(newPassword) && !StringValidator.hasInvalidChars(newConfirm)) {
                                 if (newPasswordLength == newConfirmLength && newPassword.equals(newConfirm)) {
                                    if (valid) {
                                       this.closeForm();
                                       ScreenOverlay.getInstance().setWaiting(true);
                                       PacketSender.getInstance().changePassword(account, password, newConfirm);
                                    }

                                    return;
                                 }

                                 valid = false;
                                 this.showError("Các mật khẩu là khác nhau!");
                                 return;
                              }

                              valid = false;
                              this.showError("Mật khẩu chỉ có thể bao gồm các chữ cái và số!");
                              return;
                           }

                           valid = false;
                           this.showError("Tên tài khoản và mật khẩu có độ dài từ 6 - 32 ký tự");
                           return;
                        }

                        this.showError("Tài khoản hoặc mật khẩu không thể chứa dấu cách!");
                        return;
                     default:
                        return;
                  }
               }

               return;
            case 23:
               if (command == this.backCommand) {
                  this.closeForm();
                  return;
               }

               if (command == this.okCommand) {
                  // Only insertKind 0 acts on OK. Both trimmed values are kept in recipientName
                  // and attachmentValue, and the form is rebuilt as kind 1 through openChoice. OK
                  // on kinds 1 and 2 does nothing.
                  switch (this.insertKind) {
                     case 0:
                        this.recipientName = this.titleField.getString().trim();
                        this.attachmentValue = this.contentField.getString().trim();
                        if (this.recipientName != null
                           && !this.recipientName.equals("")
                           && this.attachmentValue != null
                           && !this.attachmentValue.equals("")) {
                           this.openChoice("Khi nào", (byte)1);
                           return;
                        }

                        this.showError("Nội dung không thể để trống!");
                        return;
                     default:
                        return;
                  }
               }

               return;
            case 40: {
               // The selected row and the caret are read before the command is checked. Every
               // path, including the two pickers, therefore keeps them for the return trip.
               this.channelIndex = (byte)this.channelChoice.getSelectedIndex();
               this.caretPosition = this.contentField.getCaretPosition();
               // Saves the draft, sets pickMode 2 and clears tagCount. It then switches to the
               // overlay's equipment screen in state 3 and asks the server for items. The form is
               // not closed, so insertBracketTag can later write into this same contentField.
               if (command == this.addMoneyCommand) {
                  this.draftText = this.contentField.getString();
                  GameState.getInstance().pickMode = 2;
                  this.tagCount = 0;
                  ScreenManager.getInstance().show(ScreenOverlay.getInstance());
                  ScreenManager.getInstance().setState((byte)3);
                  ClientSession.getInstance().openScreen((byte)10, "Trang bị");
                  ScreenOverlay.getInstance().setWaiting(true);
                  PacketSender.getInstance().requestItems((byte)1, (byte)0, 0);
                  ScreenOverlay.getInstance().setWaiting(true);
                  PacketSender.getInstance().requestItems((byte)1, (byte)0, 0);
                  return;
               }

               if (command == this.backCommand) {
                  this.closeForm();
                  return;
               }

               // Saves the draft and opens MenuScreen over the overlay in state 11. The form stays
               // alive so the chosen emote can be inserted.
               if (command == this.extraCommand) {
                  this.draftText = this.contentField.getString();
                  ScreenManager.getInstance().show(ScreenOverlay.getInstance());
                  ScreenManager.getInstance().setState((byte)11);
                  MenuScreen.getInstance().open();
                  return;
               }

               if (command == this.okCommand) {
                  String name = this.nameField.getString();
                  // A name is required only for row 0, the private channel. Other channels accept
                  // an empty name.
                  if (name != null && name.length() < 1 && this.channelIndex == 0) {
                     this.showError("Tên hiệu phải nhiều hơn 2 ký tự!");
                     if (this.size() != 3) {
                        this.delete(3);
                     }

                     return;
                  }

                  // Private messages to the player's own name are refused. The comparison uses the
                  // untrimmed name.
                  if (name != null && this.channelIndex == 0 && name.equals(CharacterData.player.name)) {
                     this.showError("Tên này đã được sử dụng!");
                     return;
                  }

                  String content = this.contentField.getString();
                  if (content == null) {
                     this.showError("Nội dung không thể để trống!");
                     if (this.size() == 3) {
                        return;
                     }

                     this.delete(3);
                     return;
                  }

                  // Maps the selected row's text back to a channel code, as kind 45 also does.
                  // Descriptions 0, 2 and 3 give codes 0, 1 and 2, the guild row gives 4, the team
                  // row gives 3, and description 1 gives 10. Example: a player in a guild who
                  // picks row 4 sends on channel 4.
                  int channel = 0;
                  String label = this.channelChoice.getString(this.channelIndex);
                  if (label.equals(this.channelDescriptions[0])) {
                     channel = 0;
                  } else if (label.equals(this.channelDescriptions[2])) {
                     channel = 1;
                  } else if (label.equals(this.channelDescriptions[3])) {
                     channel = 2;
                  } else if (label.equals(
                     "Kênh: Bang Hội - Chỉ những người trong cùng một bang mới có thể nhìn thấy."
                  )) {
                     channel = 4;
                  } else if (label.equals(
                     "Kênh: Nhóm - Chỉ những người trong cùng một nhóm mới có thể nhìn thấy."
                  )) {
                     channel = 3;
                  } else if (label.equals(this.channelDescriptions[1])) {
                     channel = 10;
                  }

                  // The filtered text must be non-empty, or the field is cleared. Example: content
                  // made of a single line break filters to "" and is rejected.
                  String filtered = this.filterText(content);
                  if (filtered.length() <= 0) {
                     this.showError("Nội dung bạn nhập không lệ!");
                     this.contentField.setString("");
                     return;
                  }

                  // On success the chosen code becomes GameState.chatChannel, so the next channel
                  // form preselects the same row. The filtered text goes out with the untrimmed
                  // name field.
                  this.tagCount = 0;
                  GameState.getInstance().chatChannel = (byte)channel;
                  PacketSender.getInstance().sendChat(filtered, (byte)channel, name);
                  this.closeForm();
                  return;
               }

               // Quick phrase commands insert the phrase text at the caret
               this.draftText = this.contentField.getString();
               String before = this.draftText.substring(0, this.caretPosition);
               String after = this.draftText.substring(this.caretPosition);
               // Command n inserts the phrase at index 2n−1 of ChatConfig.quickPhrases, the
               // partner of its label at 2n−2. The result is cut to 5000 characters, the field's
               // maximum. Example: "abcd" with caret 2 and phrase "hi" becomes "abhicd".
               if (this.emoticonCommand1 != null && command == this.emoticonCommand1) {
                  String merged = before + ChatConfig.quickPhrases[1] + after;
                  if (merged.length() > 5000) {
                     merged = merged.substring(0, 5000);
                  }

                  this.contentField.setString(merged);
                  return;
               }

               if (this.emoticonCommand2 != null && command == this.emoticonCommand2) {
                  String merged = before + ChatConfig.quickPhrases[3] + after;
                  if (merged.length() > 5000) {
                     merged = merged.substring(0, 5000);
                  }

                  this.contentField.setString(merged);
                  return;
               }

               if (this.emoticonCommand3 != null && command == this.emoticonCommand3) {
                  String merged = before + ChatConfig.quickPhrases[5] + after;
                  if (merged.length() > 5000) {
                     merged = merged.substring(0, 5000);
                  }

                  this.contentField.setString(merged);
                  return;
               }

               if (this.emoticonCommand4 != null && command == this.emoticonCommand4) {
                  String merged = before + ChatConfig.quickPhrases[7] + after;
                  if (merged.length() > 5000) {
                     merged = merged.substring(0, 5000);
                  }

                  this.contentField.setString(merged);
                  return;
               }

               if (this.emoticonCommand5 != null && command == this.emoticonCommand5) {
                  String merged = before + ChatConfig.quickPhrases[9] + after;
                  if (merged.length() > 5000) {
                     merged = merged.substring(0, 5000);
                  }

                  this.contentField.setString(merged);
               }

               return;
            }
            // Like kind 40 but with no channel list or name field: the message always goes on
            // channel 0 to targetName. Content is trimmed before the empty check and before
            // filtering. The item branch has no return, so execution continues through the other
            // checks, none of which match it.
            case 41:
               this.caretPosition = this.contentField.getCaretPosition();
               if (command == this.addMoneyCommand) {
                  this.draftText = this.contentField.getString();
                  GameState.getInstance().pickMode = 2;
                  this.tagCount = 0;
                  ScreenManager.getInstance().show(ScreenOverlay.getInstance());
                  ScreenManager.getInstance().setState((byte)3);
                  ClientSession.getInstance().openScreen((byte)10, "Trang bị");
               }

               if (command == this.backCommand) {
                  this.closeForm();
                  return;
               }

               if (command == this.extraCommand) {
                  this.draftText = this.contentField.getString();
                  ScreenManager.getInstance().show(ScreenOverlay.getInstance());
                  ScreenManager.getInstance().setState((byte)11);
                  MenuScreen.getInstance().open();
                  return;
               }

               if (command == this.okCommand) {
                  String content = this.contentField.getString().trim();
                  if (content.length() < 1) {
                     this.showError("Nội dung không thể để trống!");
                     return;
                  }

                  String filtered = this.filterText(content);
                  if (filtered.length() <= 0) {
                     this.showError("Nội dung không hợp lệ!");
                     this.contentField.setString("");
                     return;
                  }

                  PacketSender.getInstance().sendChat(filtered, (byte)0, this.targetName);
                  this.closeForm();
               }

               return;
            // Broadcast: the trimmed content must be non-empty and is sent with sendBroadcast,
            // without passing through filterText.
            case 44:
               this.caretPosition = this.contentField.getCaretPosition();
               if (command == this.backCommand) {
                  this.closeForm();
                  return;
               }

               if (command == this.extraCommand) {
                  this.draftText = this.contentField.getString();
                  ScreenManager.getInstance().show(ScreenOverlay.getInstance());
                  ScreenManager.getInstance().setState((byte)11);
                  MenuScreen.getInstance().open();
                  return;
               }

               if (command == this.okCommand) {
                  if (this.contentField.getString().trim().length() < 1) {
                     this.showError("Nội dung không thể để trống!");
                     return;
                  }

                  PacketSender.getInstance().sendBroadcast(this.contentField.getString().trim());
                  this.closeForm();
               }

               return;
            // Uses the same row-to-code mapping as kind 40, but only stores the code in
            // chatChannel and rebuilds kind 40, whose preselection then follows the new code. Back
            // rebuilds kind 40 without changing the channel.
            case 45:
               this.channelIndex = (byte)this.channelChoice.getSelectedIndex();
               this.caretPosition = this.contentField.getCaretPosition();
               if (command == this.backCommand) {
                  this.setupForm((byte)40);
                  return;
               }

               if (command == this.okCommand) {
                  int channel = 0;
                  String label = this.channelChoice.getString(this.channelIndex);
                  if (label.equals(this.channelDescriptions[0])) {
                     channel = 0;
                  } else if (label.equals(this.channelDescriptions[2])) {
                     channel = 1;
                  } else if (label.equals(this.channelDescriptions[3])) {
                     channel = 2;
                  } else if (label.equals(
                     "Kênh: Bang Hội - Chỉ những người trong cùng một bang mới có thể nhìn thấy."
                  )) {
                     channel = 4;
                  } else if (label.equals(
                     "Kênh: Nhóm - Chỉ những người trong cùng một nhóm mới có thể nhìn thấy."
                  )) {
                     channel = 3;
                  } else if (label.equals(this.channelDescriptions[1])) {
                     channel = 10;
                  }

                  GameState.getInstance().chatChannel = (byte)channel;
                  this.setupForm((byte)40);
               }

               return;
            default:
               return;
         }
      } catch (Exception e) {
         e.printStackTrace();
         this.closeForm();
      }
   }

   /**
    * Shows the error as a ticker with a fixed prefix. commandAction removes it at the start of the
    * next command.
    */
   private void showError(String message) {
      this.errorTicker = new Ticker("Lỗi:" + message);
      this.setTicker(this.errorTicker);
   }

   /**
    * Shows the overlay without resetting anything, so the singleton and its typed fields survive
    * until the next setupForm or getInstance.
    */
   private void exitToMain() {
      ScreenManager.getInstance().show(ScreenOverlay.getInstance());
   }

   /**
    * Returns to the overlay, then discards this instance through resetFields.
    */
   private void closeForm() {
      ScreenManager.getInstance().show(ScreenOverlay.getInstance());
      this.resetFields();
   }

   /**
    * Drops the commands, the name and content fields and the choice, and clears the static
    * instance so getInstance makes a new form. titleField, draftText and the other fields stay on
    * this discarded object.
    */
   public void resetFields() {
      this.okCommand = null;
      this.extraCommand = null;
      this.backCommand = null;
      this.nameField = null;
      this.contentField = null;
      this.channelChoice = null;
      instance = null;
      this.cancelCommand = null;
   }

   // Strips line breaks (with the following character) and "#S" codes, and rewrites a "#F26" code as "#F25"
   private String filterText(String text) {
      // Each loop rescans from the start until no match remains. The pass counter is 0 on the
      // first round and 1 afterwards, so a loop also stops once the text is shorter than two
      // characters. A line break is removed together with the character after it: "ab\ncd" becomes
      // "abd".
      for (short pass = 0; pass < text.length(); pass = 1) {
         int index = text.indexOf("\n");
         if (index == -1) {
            break;
         }

         String head = text.substring(0, index);
         String tail = text.substring(Math.min(index + 2, text.length()));
         text = head + tail;
      }

      // "#S" is removed on its own: "a#Sb" becomes "ab".
      for (short pass = 0; pass < text.length(); pass = 1) {
         int index = text.indexOf("#S");
         if (index == -1) {
            break;
         }

         String head = text.substring(0, index);
         String tail = text.substring(index + 2);
         text = head + tail;
      }

      // "#F26" keeps its first three characters and the 6 becomes 5: "x#F26y" becomes "x#F25y".
      // Since "#F25" no longer matches, each occurrence is rewritten once.
      for (short pass = 0; pass < text.length(); pass = 1) {
         int index = text.indexOf("#F26");
         if (index == -1) {
            break;
         }

         String head = text.substring(0, index + 3);
         text.substring(index + 3, index + 4);
         text = head + "5" + text.substring(index + 4);
      }

      return text;
   }

   /**
    * Replaces the content text and brings the form back to the front. contentField must be
    * non-null, so this is only meaningful while a content-bearing kind is built.
    */
   public void setContent(String text) {
      this.contentField.setString(text);
      this.showScreen();
   }

   /**
    * Collects each "[...]" run in order, scanning the rest of the text after each tag found.
    * Example: "a[w3]b[z5" yields only "[w3]", because the second run has no closing bracket.
    */
   private Vector parseBrackets(String text) {
      String rest = text;
      Vector tags = new Vector();
      int pos = 1;

      while (pos <= rest.length()) {
         int open = rest.indexOf("[");
         // The search for "]" starts at the open bracket. When no "[" exists, the next check
         // returns before this length is used.
         int tagLength = rest.indexOf("]", open) - open + 1;
         if (open == -1) {
            return tags;
         }

         // a missing or misplaced "]" ends the scan
         if (tagLength <= 0) {
            return tags;
         }

         if (open + tagLength > rest.length()) {
            return tags;
         }

         String tag = rest.substring(open, open + tagLength);
         if (!tag.equals("")) {
            tags.addElement(tag);
         }

         // pos is set back to 1 each round, so the loop simply runs while some text remains after
         // the last tag.
         rest = rest.substring(open + tagLength);
         pos = 0;
         pos++;
      }

      return tags;
   }

   /**
    * Inserts "[w<id>]" for kind 0, or "[z<id>]" for any other kind, at caretPosition in draftText
    * and writes the result into contentField.
    */
   public void insertBracketTag(byte kind, byte id) {
      try {
         // Tags already in draftText are added to tagCount. Three or more, counting anything left
         // over from a refused attempt, block the insert. Example: a draft with two tags gives a
         // count of 2, so the insert proceeds and the count resets to 0.
         if (this.draftText != null && !this.draftText.equals("")) {
            Vector tags = this.parseBrackets(this.draftText);

            for (int i = 0; i < tags.size(); i++) {
               String tag = (String)tags.elementAt(i);
               if (tag.indexOf("[") != -1 && tag.endsWith("]")) {
                  this.tagCount++;
               }
            }
         }

         if (this.tagCount > 2) {
            ScreenOverlay.getInstance().showMessage("Đạt đến giới hạn tối đa của các mục được chèn");
            return;
         }

         StringBuffer tag = new StringBuffer();
         tag.append("[");
         if (kind == 0) {
            tag.append("w");
         } else {
            tag.append("z");
         }

         tag.append(id);
         tag.append("]");
         // With a draft, the tag is spliced in at the caret and the caret moves past it. Example:
         // "hello" with caret 2, kind 0 and id 7 gives "he[w7]llo" and caret 6. With no draft, the
         // field gets only the tag, and draftText and the caret stay as they were.
         if (this.draftText != null) {
            String before = this.draftText.substring(0, this.caretPosition);
            String after = this.draftText.substring(this.caretPosition);
            this.caretPosition = (before + tag.toString()).length();
            this.draftText = before + tag.toString() + after;
            this.contentField.setString(this.draftText);
            this.tagCount = 0;
            ScreenOverlay.getInstance().inputFlag = 1;
            ScreenOverlay.getInstance().inputFlag = 0;
            ClientSession.getInstance().refresh();
         } else {
            this.contentField.setString(tag.toString());
            this.tagCount = 0;
            ScreenOverlay.getInstance().inputFlag = 1;
            ScreenOverlay.getInstance().inputFlag = 0;
            ClientSession.getInstance().refresh();
         }
      } catch (Exception e) {
         ScreenOverlay.getInstance().showMessage("Hộp đầu vào đã đầy!");
      }
   }

   /**
    * Same counting, limit and splicing as insertBracketTag, but the letter comes from kinds 36 to
    * 39 (y, c, r, t). Any other kind gives a tag with no letter, such as "[5]". A success message
    * is shown on both insert paths.
    */
   public void insertTypedTag(byte kind, byte id) {
      try {
         if (this.draftText != null && !this.draftText.equals("")) {
            Vector tags = this.parseBrackets(this.draftText);

            for (int i = 0; i < tags.size(); i++) {
               String tag = (String)tags.elementAt(i);
               if (tag.indexOf("[") != -1 && tag.endsWith("]")) {
                  this.tagCount++;
               }
            }
         }

         if (this.tagCount > 2) {
            ScreenOverlay.getInstance().showMessage("Đạt đến giới hạn tối đa của các mục được chèn");
            return;
         }

         StringBuffer tag = new StringBuffer();
         tag.append("[");
         switch (kind) {
            case 36:
               tag.append("y");
               break;
            case 37:
               tag.append("c");
               break;
            case 38:
               tag.append("r");
               break;
            case 39:
               tag.append("t");
               break;
            default:
               break;
         }

         tag.append(id);
         tag.append("]");
         if (this.draftText != null) {
            String before = this.draftText.substring(0, this.caretPosition);
            String after = this.draftText.substring(this.caretPosition);
            this.caretPosition = (before + tag.toString()).length();
            this.draftText = before + tag.toString() + after;
            this.contentField.setString(this.draftText);
            this.tagCount = 0;
            ScreenOverlay.getInstance().showMessage("Đã chèn thành công!");
            ScreenOverlay.getInstance().inputFlag = 1;
            ScreenOverlay.getInstance().inputFlag = 0;
            ClientSession.getInstance().refresh();
         } else {
            this.contentField.setString(tag.toString());
            this.tagCount = 0;
            ScreenOverlay.getInstance().showMessage("Đã chèn thành công!");
            ScreenOverlay.getInstance().inputFlag = 1;
            ScreenOverlay.getInstance().inputFlag = 0;
            ClientSession.getInstance().refresh();
         }
      } catch (Exception e) {
         ScreenOverlay.getInstance().showMessage("Hộp đầu vào đã đầy!");
      }
   }

   static {
      // Runs once when the class loads: registers the number 38 with Static, then calls
      // initStatics, which does nothing.
      Static.regClass(38);
      initStatics();
   }

   public static void initStatics() {
   }

   /**
    * Drops the singleton without touching the current instance's fields, so the next getInstance
    * builds a new form.
    */
   public static void clears() {
      instance = null;
   }
}
