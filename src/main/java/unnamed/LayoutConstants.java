/*
 * Provides screen-relative positions and sizes, plus int tables and Vietnamese label arrays, as
 * interface constants that any class can read by name. The derived positions are computed once,
 * from Config's screen width, height and top offset, when the interface is first initialized.
 * Later changes to those Config values are not picked up. Label and int arrays are read by index,
 * so their order matters to the code that reads them.
 */
package unnamed;

import app.message.*;

/**
 * Interface fields are implicitly public, static and final, so the modifiers add nothing; each
 * array reference is fixed, but its elements can still be written and are shared by every reader.
 */
public interface LayoutConstants {
  /**
   * Font height plus two; the first read of any field here makes the MarqueeText.getFont() call,
   * so the font must be obtainable by then.
   */
  public static final int lineHeight = MarqueeText.getFont().getHeight() + 2;
  public static final int[] buttonColors = new int[] { 6494722, 16777215, 16763066, 16753705 };
  public static final int panelMarginX = Config.screenWidth - 8;
  public static final int panelInnerWidth = Config.screenWidth - 24;
  /**
   * Left edge that centres a panel of panelInnerWidth: with a 240-pixel width, 120 - (216 >> 1) =
   * 12, leaving 12 pixels on each side.
   */
  public static final int centerOffsetX = (Config.screenWidth >> 1) - (LayoutConstants.panelInnerWidth >> 1);
  public static final int[] tabColors = new int[] { 16314576, 16753705, 16762219 };
  public static final int[] tabColorsAlt = new int[] { 6494722, 16753705, 16753705 };
  /**
   * centerX, halfWidth and centerX2 are equal; halfScreenW matches them for any non-negative
   * width.
   */
  public static final int centerX = Config.screenWidth >> 1;
  public static final int centerY = Config.screenHeight >> 1;
  public static final int halfWidth = Config.screenWidth >> 1;
  /**
   * Subtraction binds tighter than the shift, so this is (height - 25) >> 1; a 320-pixel height
   * gives 147.
   */
  public static final int titleY = Config.screenHeight - 25 >> 1;
  public static final int halfScreenW = Config.screenWidth / 2;
  /**
   * Division runs first, so the result is a multiple of 7: 320 gives 280, but 100 gives 12 * 7 =
   * 84, not 87.
   */
  public static final int bottomY = Config.screenHeight / 8 * 7;
  public static final int centerX2 = Config.screenWidth >> 1;
  public static final int listY = Config.screenHeight - 20 >> 1;
  public static final int footerY = LayoutConstants.listY - 5;
  public static final short[] levelSizes = new short[] { 33, 33, 33 };
  public static final int rightX = Config.topOffset + 20;
  public static final String[] statusLabels = new String[] { "Tốt", "Cấp độ: ", "Nhấn 5" };
  public static final int[] colorsD = new int[] { 9621584, 16760832, 16727100 };
  public static final short[] barWidths = new short[] { 33, 66 };
  public static final short[] barHalf = new short[] { 50, 50 };
  public static final short[] columnWidths = new short[] { 25, 25, 25, 25 };
  public static final int[] textColors = new int[] { 16777215, 13972798, 16739958 };
  public static final int[] textColorsB = new int[] { 16777215, 16762219, 5818877 };
  public static final int[] highlightColors = new int[] { 16777215, 15768897, 16314576 };
  public static final int rightMenuX = Config.screenWidth - 26;
  public static final String[] actionButtons = new String[]{ "Xem", "Nhập", "Tìm NPC", "Bản đồ thế giới", "Trở về" };
  /**
   * Each row is x, y, width, height and two further values; the four 50-by-50 boxes sit at the
   * middle of the left edge, the middle of the right edge, the top centre and the bottom centre.
   */
  public static final int[][] hotspots = new int[][] { 
    { 0, Config.screenHeight - 50 >> 1, 50, 50, 3, 31 }, 
    { Config.screenWidth - 50, Config.screenHeight - 50 >> 1, 50, 50, 4, 32 }, 
    { Config.screenWidth - 50 >> 1, 0, 50, 50, 1, 29 }, 
    { Config.screenWidth - 50 >> 1, Config.screenHeight - 50, 50, 50, 2, 30 }
   };
  public static final String[] backpackLabels = new String[] { "Ba lô" };
  public static final String[] nameLabels = new String[] { "Tên NV: ", "Mức độ sử dụng", "Tốc độ di chuyển" };
  public static final String[] placeholders = new String[] { "--", "--", "--" };
  /**
   * Always 113 pixels above the screen bottom; a 320-pixel height gives 207.
   */
  public static final int bottomPanelY = Config.screenHeight - 38 - 30 - 32 - 13;
  public static final String[] tierLabels = new String[] { "Sơ cấp", "Nâng cao", "Thiên Thư" };
  public static final int rightColumnX = Config.screenWidth - 24;
  public static final int[] rowColors = new int[] { 6494722, 16777215, 16763066, 16777215 };
  /**
   * Multiplying before dividing keeps precision: a 240-pixel width makes rightColumnX 216, so this
   * is 648 / 5 = 129; listHeight uses the same formula and always equals it.
   */
  public static final int rowHeightA = rightColumnX * 3 / 5;
  public static final int rowHeightB = rightColumnX - 19;
  /**
   * With rightColumnX at 216 this is 1080 / 7 = 154, and smallListHeight is 432 / 5 = 86.
   */
  public static final int detailHeight = rightColumnX * 5 / 7;
  public static final String[] equipLabels = new String[] { "Chủ", "Bị" };
  public static final int smallListHeight = rightColumnX * 2 / 5;
  public static final int listHeight = rightColumnX * 3 / 5;
  public static final int fullHeight = rightColumnX;
  public static final String[] columnHeaders = new String[] { "Tên", "Loại", "Cấp độ", "Phím" };
  public static final String[] scoreHeaders = new String[] { "Tên", "Chất lượng", "Điểm cộng" };
  public static final String[] teamLabels = new String[] { "Đội 1", "Đội 2" };
  public static final String[] enemyLabels = new String[] { "Bạn bè", "Tên đen", "Kẻ thù" };
  public static final String[] worldLabels = new String[] { "Tổng", "Thế giới", "Tộc", "Khu", "Bang", "Đội", "Mật", "Hệ" };
  public static final String[] masterLabels = new String[] { "Sư phụ", "Đồ đệ" };
  public static final String[] ownerLabels = new String[] { "Sư phụ", "Cùng một cánh cửa của tôi" };
  public static final String[] favouriteLabels = new String[] { 
		  "Những người yêu thích:", 
		  "Cấp độ: ", 
		  "Phái: ", 
		  "Tộc: ", 
		  "Bang: " 
  };
  public static final String[] marriageLabels = new String[] { 
		  "Giá trị tình yêu: ", 
		  "Phối ngẫu: ", 
		  "Ngày cưới: ", 
		  "Nam tính tình yêu: " 
  };
  public static final String[] searchLabels = new String[]{ "Đã nhận", "Tìm kiếm" };
  public static final String[] infoLabels = new String[] { "Thông tin", "Thông số", "Vinh dự", "Trạng thái" };
  public static final String[] characterLabels = new String[] { "Tên NV: ", "Phái: ", "Cấp độ: ", "Giới tính: ", "Tộc: " };
  public static final int[] statColors = new int[] { 4642587, 5006916 };
  public static final String[] bagLabels = new String[] { "Kỹ năng", "Dược phẩm", "Chức năng", "Thú cưng", "Kho báu" };
  public static final String[] dateLabels = new String[] { "Tiêu đề", "Ngày" };
  public static final String[] pageLabels = new String[] { "Trang trước", "Trang tiếp theo" };
  public static final int[] goldColors = new int[] { 15768897, 16642234 };
  public static final int[] silverColors = new int[] { 11301955, 14995858 };
  public static final String[] equipmentLabels = new String[] { "Trang bị", "Dược phẩm", "Vật liệu" };
  public static final int[] pinkColors = new int[] { 14995858, 16642234 };
  public static final int[] blueColors = new int[] { 12026667, 16442771 };
  public static final int[] rewardColors = new int[] { 14995858, 16642234 };
  public static final short[] slotSizes = new short[] { 19, 18, 18, 17, 16, 10 };
  public static final byte[][] positions = new byte[][] { { 1, 1 }, { 2, 1 }, { 3, 1 }, { 4, 1 }, { 1, 5 }, { 2, 5 }, { 3, 5 }, { 4, 5 }, { 1, 2 }, { 1, 4 } };
  public static final int[] palette = new int[] { 11370322, 6494722, -2911170, 16753705 };
  public static final int[] paletteShort = new int[] { 11370322, 6494722, -2911170 };
  public static final int[] accentColors = new int[] { 16642234, 14995858 };
  /**
   * The cast keeps only the low 16 bits, so the value is exact only while half the width fits in a
   * short.
   */
  public static final short tileWidth = (short)(Config.screenWidth / 2);
  public static final short tileHeight = (short)(Config.topOffset + 5);
  public static final String[] gemStates = new String[] { "Chưa đục lỗ", "Chưa khảm đá", "Tinh thạch phân mảnh", "Tinh thạch thường", "Tinh thạch phát sáng" };
  public static final String[] menuButtons = new String[] { "Xem", "Xóa", "Tải lên" };
  public static final String[] fileLabels = new String[] { "Tải lên nhanh", "Tải lên số nhạc" };
}
