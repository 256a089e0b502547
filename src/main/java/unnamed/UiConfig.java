/*
 * Keeps the user interface's shared settings in static fields: two boolean flags, some int and
 * short sizes, Vietnamese label arrays for menus, tabs, shops and settings, two byte tables of
 * icon ids and one image. Loading the class fills them through initStatics, and clears sets them
 * to zero, false or null. A later initStatics call fills them again. Code that reads a label array
 * must run while the fields are filled.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import app.message.*;

public class UiConfig {
  /**
   * Both flags are set to false by initStatics and by clears, so neither call leaves them true.
   */
  public static boolean flagEnabled;
  public static boolean flagVisible;
  public static int colorMagenta;
  public static int colorGreen;
  public static int colorTeal;
  public static int itemHeight;
  public static int rowHeight;
  public static String[] settingsLabels;
  public static String[] toggleLabels;
  public static String[] viewLabels;
  public static String[] columnLabels;
  public static String[] lineCountLabels;
  public static String[] effectLabels;
  public static String[] actionLabels;
  public static String[] infoLabels;
  public static String[] keyLabels;
  public static String[] menuLabels;
  public static String[] shopLabels;
  public static String[] expandLabels;
  public static String[] depositLabels;
  public static String[] rechargeLabels;
  public static String[] mapLabels;
  public static String[] itemCategoryLabels;
  public static String[] battleLabels;
  public static String[] socialLabels;
  public static String[] diaryLabels;
  public static String[] guideLabels;
  public static String[] shortcutLabels;
  public static String[] roleLabels;
  public static String[] helpLabels;
  public static String[] craftLabels;
  
  public static byte[] iconIds;
  public static String[] panelLabels;
  public static byte[] iconIdsAlt;
  /**
   * initStatics never assigns this field, so it holds whatever other code stores here until clears
   * sets it to null.
   */
  public static Image iconImage;
  public static short lineSpacing;
  public static String[] tabLabels;

  static {
    // Runs once when the class is initialized; Static.regClass(8) is called before initStatics
    // fills the fields.
    Static.regClass(8);
    initStatics();
  }

  // Sets every field to its initial value; may be called again to restore them.
  public static void initStatics() {
    UiConfig.flagEnabled = false;
    UiConfig.flagVisible = false;
    UiConfig.colorMagenta = 16711935;
    UiConfig.colorGreen = 65280;
    UiConfig.colorTeal = 1217074;
    UiConfig.itemHeight = 40;
    UiConfig.rowHeight = 30;
    UiConfig.lineSpacing = 20;
    UiConfig.settingsLabels = new String[] { 
	  "Hiệu ứng", "Chat Thế giới", "Trò chuyện cuộc đua", "Chat khu vực", "Chat riêng tư", "Hiển thị NV", 
	  "Hiệu ứng thời tiết", "Chặn người chơi", "Số dòng chat", "Chọn tự động" };
    UiConfig.toggleLabels = new String[] { "Mở", "Đóng" };
    UiConfig.viewLabels = new String[] { "Mặc định", "Còn lại" };
    UiConfig.columnLabels = new String[] { "Tên", "Lớp", "Bang hội", "Sự nghiệp", "HP", "Không có màn hình" };
    UiConfig.lineCountLabels = new String[] { "2 dòng", "4 dòng", "6 dòng" };
    UiConfig.effectLabels = new String[] { "Thường gặp", "Lung linh" };
    // Thirty-two entries read by index; " Xem", " Lưu lại" and " Nhập" start with a space that is
    // part of the text and of any width measured from it.
    UiConfig.actionLabels = new String[] { 
	  "Xác định", "Hủy bỏ", "Trở về", "Menu", "Hoạt động", "Tấn công", "Thêm", " Xem", 
	  "Thế giới", "Thay đổi", " Lưu lại", "Về thành", "Chấp nhận", "Hoàn thành", "Đón", 
	  "Nhận", "Trả lời", "Đàm thoại", "Tăng cường", "Chi tiết", "Chuyển khoản", "Thoát", 
	  "Mua lẻ", "Tìm kiếm", "Thiên Thư", "Hồi sinh", "Tìm đường", " Nhập", "Bán", "Khó khăn", 
	  "Đơn giản", "Ràng buộc" };
    UiConfig.infoLabels = new String[] { 
	  "Tên trò chơi: Long Tinh Truyền Thuyết", 
	  "Phiên bản: ", 
	  "Nhóm FB: Long Tinh Truyền Thuyết Mobile", 
	  "Trang chủ: http://game-portal.example:999/" };
    // Twelve entries in keypad order, digits 1 to 9, then star, 0 and hash; menuLabels and
    // tabLabels also hold twelve entries each.
    UiConfig.keyLabels = new String[]  { "1.", "2.", "3.", "4.", "5.", "6.", "7.", "8.", "9.", "*.", "0.", "#." };
    UiConfig.menuLabels = new String[] { 
	  "Nhân vật", "Thú cưng", "Ba lô", "Xã hội", "Cửa hàng", "Bản đồ", "Nhiệm vụ", "Kỹ năng", "CSKH", "Cài đặt", "Thoát", "Hoạt động" };
    UiConfig.shopLabels = new String[] { "Shop KNB", "Nạp KNB", "Khác" };
    UiConfig.expandLabels = new String[] { "Mở rộng", "Dịch vụ hộp thư", "Chiến binh mở rộng" };
    UiConfig.depositLabels = new String[] { "Tự nạp tiền", "Nạp tiền cho người khác", "Hồ sơ nạp tiền", "Hồ sơ tiêu thụ" };
    // Indices 0, 4 and 5 hold the same text, so those entries can only be told apart by index.
    UiConfig.rechargeLabels = new String[] { 
	  "Nạp tiền điện thoại di động", 
	  "Nạp thẻ trả trước", 
	  "Nạp tiền thẻ Chun", 
	  "Nạp tiền qua điện thoại", 
	  "Nạp tiền điện thoại di động", 
	  "Nạp tiền điện thoại di động" };
    UiConfig.mapLabels = new String[] { "Bản đồ" };
    UiConfig.itemCategoryLabels = new String[] { "Thuộc tính", "Trang bị", "Gian hàng", "Xếp hạng" };
    UiConfig.battleLabels = new String[] { "Chiến đấu", "Cuộc sống" };
    UiConfig.socialLabels = new String[] { "Trò chuyện", "Bạn bè", "Đội", "Sư đồ", "Thư", "Bang hội", "Hôn nhân", "Tìm kiếm" };
    UiConfig.diaryLabels = new String[] { "Nhập", "Nhật kí" };
    UiConfig.guideLabels = new String[] { "Bộ sưu tập", "Hướng dẫn", "Người mới", "Thầy", "Hoạt động", "Thông báo", "Tìm kiếm" };
    UiConfig.shortcutLabels = new String[] { "Phím tắt", "Hệ thống" };
    UiConfig.roleLabels = new String[] { "Thay đổi vai trò", "Thoát" };
    UiConfig.helpLabels = new String[] { "Thoát LAG", "Thắc mắc", "Thông tin", "Diễn đàn" };
    UiConfig.craftLabels = new String[] { "Chiết xuất thảo dược", "Chế tạo đá quý", "Sản xuất thủ công", "Rèn sắt" };
    // Nineteen ids, the same count as iconIdsAlt and as the non-empty entries of panelLabels.
    UiConfig.iconIds = new byte[] { 
    		5, 6, 7, 8, 9, 10, 11, 14, 16, 17, 
    		18, 19, 20, 24, 29, 31, 32, 30, 33 };
    // Twenty-five entries: nineteen labels followed by six empty strings, so indices 19 to 24 give
    // empty text rather than an out-of-bounds error.
    UiConfig.panelLabels = new String[] { 
    		"Danh sách bang hội", 
    		"Danh sách bạn bè", 
    		"Danh sách nhiệm vụ", 
    		"Đầu vào trò chuyện", 
    		"Tình trạng nhân vật", 
    		"Lịch sử trò chuyện", 
    		"Chuyển đổi thông tin vai trò", 
    		"Trang bị ba lô", 
    		"Bản đồ nhỏ", 
    		"Chọn kẻ thù", 
    		"Chọn thân thiện", 
    		"Hộp thư", 
    		"Giao diện nhóm", 
    		"Chặn người chơi", 
    		"Đi lên", 
    		"Đi bên trái", 
    		"Đi bên phải", 
    		"Đi xuống", 
    		"Tự động chạy", "", "", "", "", "", "" };
    UiConfig.iconIdsAlt = new byte[] { 
    		19, 18, 14, 5, 16, 6, 9, 15, 8, 26, 
    		25, 22, 17, 24, 1, 2, 3, 4, 23 };
    UiConfig.tabLabels = new String[] { 
	  "Nạp tiền", "Mở rộng", "Ba lô", "Chiến đấu", "Thuộc tính", "Trò chuyện", "Bạn bè", "Đội", "Bang hội", "Thông tin", "Hệ thống", "Trở về" };
  }

  /**
   * Zeroes every number, sets both flags to false and nulls every reference, iconImage included.
   * After this, indexing any array or reading its length throws NullPointerException until
   * initStatics runs again. That call restores every field except iconImage.
   */
  public static void clears() {
    UiConfig.flagEnabled = false;
    UiConfig.flagVisible = false;
    UiConfig.colorMagenta = 0;
    UiConfig.colorGreen = 0;
    UiConfig.colorTeal = 0;
    UiConfig.itemHeight = 0;
    UiConfig.rowHeight = 0;
    UiConfig.lineSpacing = 0;
    UiConfig.settingsLabels = null;
    UiConfig.toggleLabels = null;
    UiConfig.viewLabels = null;
    UiConfig.columnLabels = null;
    UiConfig.lineCountLabels = null;
    UiConfig.effectLabels = null;
    UiConfig.actionLabels = null;
    UiConfig.infoLabels = null;
    UiConfig.keyLabels = null;
    UiConfig.menuLabels = null;
    UiConfig.shopLabels = null;
    UiConfig.expandLabels = null;
    UiConfig.depositLabels = null;
    UiConfig.rechargeLabels = null;
    UiConfig.mapLabels = null;
    UiConfig.itemCategoryLabels = null;
    UiConfig.battleLabels = null;
    UiConfig.socialLabels = null;
    UiConfig.diaryLabels = null;
    UiConfig.guideLabels = null;
    UiConfig.shortcutLabels = null;
    UiConfig.roleLabels = null;
    UiConfig.helpLabels = null;
    UiConfig.craftLabels = null;
    UiConfig.iconIds = null;
    UiConfig.panelLabels = null;
    UiConfig.iconIdsAlt = null;
    UiConfig.tabLabels = null;
    UiConfig.iconImage = null;
  }
}
