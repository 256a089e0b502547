/*
 * Collects fixed layout sizes, colour tables and menu label strings used for drawing screens.
 * Every field is implicitly public static final and is computed once when the interface is
 * initialised. Sizes derived from Config.screenWidth, Config.screenHeight, Config.topOffset and
 * the MarqueeText font therefore keep the values from that moment and never follow a later change.
 * Classes that implement the interface can use these names without qualification.
 */
package app.message;

public interface UiLayout {
  /**
   * The row height is the font height plus two pixels of spacing.
   */
  static final int rowHeight = (MarqueeText.getFont()).getHeight() + 2;
  
  static final int[] gradientColors = new int[] { 6494722, 16777215, 16763066, 16753705 };
  
  static final int sideMargin = Config.screenWidth - 8;
  
  static final int contentWidth = Config.screenWidth - 24;
  
  /**
   * Left edge of a box of contentWidth centred on the screen. With a screen width of 240 this is
   * 120 minus 108, giving 12.
   */
  static final int centerX = (Config.screenWidth >> 1) - (contentWidth >> 1);
  
  static final int[] highlightColors = new int[] { 16314576, 16753705, 16762219 };
  
  static final int[] accentColors = new int[] { 6494722, 16753705, 16753705 };
  
  static final int halfWidth = Config.screenWidth >> 1;
  
  static final int halfHeight = Config.screenHeight >> 1;
  
  /**
   * Same value as halfWidth and halfScreenWidth. centerWidthDiv matches them for non-negative
   * widths.
   */
  static final int centerColumn = Config.screenWidth >> 1;
  
  /**
   * Subtraction binds tighter than the shift, so a screen height of 320 gives 295 shifted right
   * once, which is 147.
   */
  static final int halfHeightOffset = Config.screenHeight - 25 >> 1;
  
  static final int centerWidthDiv = Config.screenWidth / 2;
  
  /**
   * The integer division happens first. A height of 320 gives 40 times 7, which is 280, and every
   * height from 320 to 327 gives the same result.
   */
  static final int bottomBarY = Config.screenHeight / 8 * 7;
  
  static final int halfScreenWidth = Config.screenWidth >> 1;
  
  static final int bottomRowY = Config.screenHeight - 20 >> 1;
  
  /**
   * Five pixels less than bottomRowY.
   */
  static final int bottomRowInset = bottomRowY - 5;
  
  static final short[] iconSizes = new short[] { 33, 33, 33 };
  
  static final int footerY = Config.topOffset + 20;
  
  static final String[] levelLabels = new String[] { "Tốt", "Cấp độ: ", "Nhấn 5" };
  
  static final int[] tierColors = new int[] { 9621584, 16760832, 16727100 };
  
  static final short[] frameSizes = new short[] { 33, 66 };
  
  static final short[] slotSizes = new short[] { 50, 50 };
  
  static final short[] tabWidths = new short[] { 25, 25, 25, 25 };
  
  static final int[] textColors = new int[] { 16777215, 13972798, 16739958 };
  
  static final int[] buttonColors = new int[] { 16777215, 16762219, 5818877 };
  
  static final int[] labelColors = new int[] { 16777215, 15768897, 16314576 };
  
  static final int rightPanelX = Config.screenWidth - 26;
  
  static final String[] menuLabels = new String[] { "Xem", "Nhập", "Tìm NPC", "Bản đồ thế giới", "Trở về" };
  
  /**
   * The first two values of each row are positions computed from the screen size. They place the
   * left row at x 0 centred vertically, the right row at screen width minus 50, the top row
   * centred horizontally at y 0, and the bottom row at screen height minus 50. With a width of
   * 240, the right row starts at 190.
   */
  static final int[][] edgeButtons = new int[][] { 
      { 0, Config.screenHeight - 50 >> 1, 50, 50, 3, 31 }, { Config.screenWidth - 50, Config.screenHeight - 50 >> 1, 50, 50, 4, 32 }, { Config.screenWidth - 50 >> 1, 0, 50, 50, 1, 29 }, { Config.screenWidth - 50 >> 1, Config.screenHeight - 50, 50, 50, 2, 30 } };
  
  static final String[] backpackLabel = new String[] { "Ba lô" };
  
  static final String[] infoLabels = new String[] { "Tên NV: ", "Mức độ sử dụng", "Tốc độ di chuyển" };
  
  static final String[] placeholderValues = new String[] { "--", "--", "--" };
  
  /**
   * With a height of 320 this is 320 minus 113, giving 207.
   */
  static final int detailY = Config.screenHeight - 38 - 30 - 32 - 13;
  
  static final String[] levelNames = new String[] { "Sơ cấp", "Nâng cao", "Thiên Thư" };
  
  static final int rightColumnX = Config.screenWidth - 24;
  
  static final int[] frameColors = new int[] { 6494722, 16777215, 16763066, 16777215 };
  
  /**
   * Multiplies before dividing so the fraction is not lost early. A rightColumnX of 216 gives 648
   * divided by 5, which is 129. gridMedium repeats the same value.
   */
  static final int tabWidthLarge = rightColumnX * 3 / 5;
  
  static final int listRight = rightColumnX - 19;
  
  static final int gridWidth = rightColumnX * 5 / 7;
  
  static final String[] ownerLabels = new String[] { "Chủ", "Bị" };
  
  static final int gridSmall = rightColumnX * 2 / 5;
  
  static final int gridMedium = rightColumnX * 3 / 5;
  
  /**
   * Alias of rightColumnX.
   */
  static final int fullWidth = rightColumnX;
  
  static final String[] columnHeaders = new String[] { "Tên", "Loại", "Cấp độ", "Phím" };
  
  static final String[] rankHeaders = new String[] { "Tên", "Chất lượng", "Điểm cộng" };
  
  static final String[] teamLabels = new String[] { "Đội 1", "Đội 2" };
  
  static final String[] relationLabels = new String[] { "Bạn bè", "Tên đen", "Kẻ thù" };
  
  static final String[] worldLabels = new String[] { "Tổng", "Thế giới", "Tộc", "Khu", "Bang", "Đội", "Mật", "Hệ" };
  
  static final String[] masterLabels = new String[] { "Sư phụ", "Đồ đệ" };
  
  static final String[] apprenticeLabels = new String[] { "Sư phụ", "Cùng một cánh cửa của tôi" };
  
  static final String[] lovesLabels = new String[] { "Những người yêu thích:", "Cấp độ: ", "Phái: ", "Tộc: ", "Bang: " };
  
  static final String[] marriageLabels = new String[] { "Giá trị tình yêu: ", "Phối ngẫu: ", "Ngày cưới: ", "Nam tính tình yêu: " };
  
  static final String[] mailTabs = new String[] { "Đã nhận", "Tìm kiếm" };
  
  static final String[] statTabs = new String[] { "Thông tin", "Thông số", "Vinh dự", "Trạng thái" };
  
  static final String[] profileLabels = new String[] { "Tên NV: ", "Phái: ", "Cấp độ: ", "Giới tính: ", "Tộc: " };
  
  static final int[] chatColors = new int[] { 4642587, 5006916 };
  
  static final String[] inventoryTabs = new String[] { "Kỹ năng", "Dược phẩm", "Chức năng", "Thú cưng", "Kho báu" };
  
  static final String[] dateHeaders = new String[] { "Tiêu đề", "Ngày" };
  
  static final String[] pageButtons = new String[] { "Trang trước", "Trang tiếp theo" };
  
  static final int[] rewardColors = new int[] { 15768897, 16642234 };
  
  static final int[] dialogColors = new int[] { 11301955, 14995858 };
  
  static final String[] itemTabs = new String[] { "Trang bị", "Dược phẩm", "Vật liệu" };
  
  static final int[] selectColors = new int[] { 14995858, 16642234 };
  
  static final int[] listColors = new int[] { 12026667, 16442771 };
  
  static final int[] buttonTextColors = new int[] { 14995858, 16642234 };
  
  static final int[] gaugeColors = new int[] { 11370322, 6494722, -2911170, 16753705 };
  
  /**
   * Holds the first three entries of gaugeColors.
   */
  static final int[] gaugeColorsDim = new int[] { 11370322, 6494722, -2911170 };
  
  static final int[] scrollColors = new int[] { 16642234, 14995858 };
  
  static final short[] stackLimits = new short[] { 19, 18, 18, 17, 16, 10 };
  
  /**
   * Ten pairs of byte values. The first four pairs share 1 as their second value and the next four
   * share 5.
   */
  static final byte[][] gridPositions = new byte[][] { 
      { 1, 1 }, { 2, 1 }, { 3, 1 }, { 4, 1 }, 
      { 1, 5 }, { 2, 5 }, { 3, 5 }, { 4, 5 }, 
      { 1, 2 }, { 1, 4 } };
  
  /**
   * Cast to short, so it equals half the width only while that value fits in a short.
   */
  static final short halfWidthShort = (short)(Config.screenWidth / 2);
  
  /**
   * Five pixels below Config.topOffset, while footerY is twenty pixels below it.
   */
  static final short sideOffset = (short)(Config.topOffset + 5);
  
  static final String[] crystalNames = new String[] { "Chưa đục lỗ", "Chưa khảm đá", "Tinh thạch phân mảnh", "Tinh thạch thường", "Tinh thạch phát sáng" };
  
  static final String[] crystalActions = new String[] { "Xem", "Xóa", "Tải lên" };
  
  static final String[] uploadOptions = new String[] { "Tải lên nhanh", "Tải lên số nhạc" };
}
