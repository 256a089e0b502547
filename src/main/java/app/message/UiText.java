/*
 * Holds the client's UI strings and a few display settings as public statics. A static initializer
 * registers the class with Static.regClass(8) and then calls initStatics, which fills every field
 * except iconImage. clears resets the numbers to zero, the booleans to false, and every array and
 * the image to null, so code that reads these after clears gets null until initStatics runs again.
 */
package app.message;

import javax.microedition.lcdui.Image;

public class UiText {

   /**
    * enabled and debug are false both after loading and after clears.
    */
   public static boolean enabled;

   public static boolean debug;

   public static int colorA;

   public static int colorB;

   public static int colorC;

   /**
    * cellSize, rowHeight and padding get 40, 30 and 20 from initStatics and zero from clears.
    */
   public static int cellSize;

   public static int rowHeight;

   public static short padding;

   public static String[] chatChannels;

   /**
    * Two values, in the order open then close.
    */
   public static String[] openCloseLabels;

   public static String[] defaultLabels;

   public static String[] headers;

   public static String[] layoutOptions;

   public static String[] commonLabels;

   public static String[] actionLabels;

   public static String[] gameInfo;

   /**
    * Twelve key prefixes in keypad order 1 to 9, then *, 0 and #; mainMenu and quickMenu also have
    * twelve entries each.
    */
   public static String[] numberKeys;

   public static String[] mainMenu;

   public static String[] shopMenu;

   public static String[] expandOptions;

   public static String[] rechargeOptions;

   public static String[] rechargeTypes;

   public static String[] mapOptions;

   public static String[] itemMenu;

   public static String[] battleMenu;

   public static String[] socialMenu;

   public static String[] journalMenu;

   public static String[] helpMenu;

   public static String[] keyHelp;

   public static String[] roleOptions;

   public static String[] supportMenu;

   public static String[] craftMenu;

   /**
    * menuIds and keyCodes each hold 19 bytes, the same count as the non-empty listMenu labels.
    */
   public static byte[] menuIds;

   /**
    * Holds 25 entries, with empty strings at indexes 19 to 24.
    */
   public static String[] listMenu;

   public static byte[] keyCodes;

   public static String[] quickMenu;

   /**
    * Only ever cleared; initStatics never assigns it, so it is null after class load.
    */
   public static Image iconImage;

   /**
    * Resets every static to its zero value, including iconImage; any array read after this is null
    * until initStatics runs again.
    */
   public static void clears() {
      enabled = false;
      debug = false;
      colorA = 0;
      colorB = 0;
      colorC = 0;
      cellSize = 0;
      rowHeight = 0;
      padding = 0;
      chatChannels = null;
      openCloseLabels = null;
      defaultLabels = null;
      headers = null;
      layoutOptions = null;
      commonLabels = null;
      actionLabels = null;
      gameInfo = null;
      numberKeys = null;
      mainMenu = null;
      shopMenu = null;
      expandOptions = null;
      rechargeOptions = null;
      rechargeTypes = null;
      mapOptions = null;
      itemMenu = null;
      battleMenu = null;
      socialMenu = null;
      journalMenu = null;
      helpMenu = null;
      keyHelp = null;
      roleOptions = null;
      supportMenu = null;
      craftMenu = null;
      menuIds = null;
      listMenu = null;
      keyCodes = null;
      quickMenu = null;
      iconImage = null;
   }
   static {
       app.message.Static.regClass(8);
      initStatics();
   }

   public static void initStatics() {
      enabled = false;
      debug = false;
      colorA = 16711935;
      // A char literal widened to int, while the other colours are written as decimal ints.
      colorB = '\uff00';
      colorC = 1217074;
      cellSize = 40;
      rowHeight = 30;
      padding = 20;
      // Each call builds new array instances, so references kept from an earlier call still point
      // at the old arrays.
      chatChannels = new String[]{"Hiệu ứng", "Chat Thế giới", "Trò chuyện cuộc đua", "Chat khu vực", "Chat riêng tư", "Hiển thị NV", "Hiệu ứng thời tiết", "Chặn người chơi", "Số dòng chat", "Chọn tự động"};
      openCloseLabels = new String[]{"Mở", "Đóng"};
      defaultLabels = new String[]{"Mặc định", "Còn lại"};
      headers = new String[]{"Tên", "Lớp", "Bang hội", "Sự nghiệp", "HP", "Không có màn hình"};
      layoutOptions = new String[]{"2 dòng", "4 dòng", "6 dòng"};
      commonLabels = new String[]{"Thường gặp", "Lung linh"};
      actionLabels = new String[]{"Xác định", "Hủy bỏ", "Trở về", "Menu", "Hoạt động", "Tấn công", "Thêm", " Xem", "Thế giới", "Thay đổi", " Lưu lại", "Về thành", "Chấp nhận", "Hoàn thành", "Đón", "Nhận", "Trả lời", "Đàm thoại", "Tăng cường", "Chi tiết", "Chuyển khoản", "Thoát", "Mua lẻ", "Tìm kiếm", "Thiên Thư", "Hồi sinh", "Tìm đường", " Nhập", "Bán", "Khó khăn", "Đơn giản", "Ràng buộc"};
      gameInfo = new String[]{"Tên trò chơi: Long Tinh Truyền Thuyết", "Phiên bản: ", "Nhóm FB: Long Tinh Truyền Thuyết Mobile", "Trang chủ: http://game.example:999/"};
      numberKeys = new String[]{"1.", "2.", "3.", "4.", "5.", "6.", "7.", "8.", "9.", "*.", "0.", "#."};
      mainMenu = new String[]{"Nhân vật", "Thú cưng", "Ba lô", "Xã hội", "Cửa hàng", "Bản đồ", "Nhiệm vụ", "Kỹ năng", "CSKH", "Cài đặt", "Thoát", "Hoạt động"};
      shopMenu = new String[]{"Shop KNB", "Nạp KNB", "Khác"};
      expandOptions = new String[]{"Mở rộng", "Dịch vụ hộp thư", "Chiến binh mở rộng"};
      rechargeOptions = new String[]{"Tự nạp tiền", "Nạp tiền cho người khác", "Hồ sơ nạp tiền", "Hồ sơ tiêu thụ"};
      rechargeTypes = new String[]{"Nạp tiền điện thoại di động", "Nạp thẻ trả trước", "Nạp tiền thẻ Chun", "Nạp tiền qua điện thoại", "Nạp tiền điện thoại di động", "Nạp tiền điện thoại di động"};
      mapOptions = new String[]{"Bản đồ"};
      itemMenu = new String[]{"Thuộc tính", "Trang bị", "Gian hàng", "Xếp hạng"};
      battleMenu = new String[]{"Chiến đấu", "Cuộc sống"};
      socialMenu = new String[]{"Trò chuyện", "Bạn bè", "Đội", "Sư đồ", "Thư", "Bang hội", "Hôn nhân", "Tìm kiếm"};
      journalMenu = new String[]{"Nhập", "Nhật kí"};
      helpMenu = new String[]{"Bộ sưu tập", "Hướng dẫn", "Người mới", "Thầy", "Hoạt động", "Thông báo", "Tìm kiếm"};
      keyHelp = new String[]{"Phím tắt", "Hệ thống"};
      roleOptions = new String[]{"Thay đổi vai trò", "Thoát"};
      supportMenu = new String[]{"Thoát LAG", "Thắc mắc", "Thông tin", "Diễn đàn"};
      craftMenu = new String[]{"Chiết xuất thảo dược", "Chế tạo đá quý", "Sản xuất thủ công", "Rèn sắt"};
      // The ids are not in ascending order: 31 and 32 come before 30 and 33.
      menuIds = new byte[]{5, 6, 7, 8, 9, 10, 11, 14, 16, 17, 18, 19, 20, 24, 29, 31, 32, 30, 33};
      listMenu = new String[]{"Danh sách bang hội", "Danh sách bạn bè", "Danh sách nhiệm vụ", "Đầu vào trò chuyện", "Tình trạng nhân vật", "Lịch sử trò chuyện", "Chuyển đổi thông tin vai trò", "Trang bị ba lô", "Bản đồ nhỏ", "Chọn kẻ thù", "Chọn thân thiện", "Hộp thư", "Giao diện nhóm", "Chặn người chơi", "Đi lên", "Đi bên trái", "Đi bên phải", "Đi xuống", "Tự động chạy", "", "", "", "", "", ""};
      keyCodes = new byte[]{19, 18, 14, 5, 16, 6, 9, 15, 8, 26, 25, 22, 17, 24, 1, 2, 3, 4, 23};
      quickMenu = new String[]{"Nạp tiền", "Mở rộng", "Ba lô", "Chiến đấu", "Thuộc tính", "Trò chuyện", "Bạn bè", "Đội", "Bang hội", "Thông tin", "Hệ thống", "Trở về"};
   }
}
