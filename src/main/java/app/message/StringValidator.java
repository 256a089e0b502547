package app.message;

public class StringValidator {

    // true when the text holds anything but ASCII letters and digits
    public static boolean hasInvalidChars(String text) {
        // Empty text gives false. Accented letters and spaces count as invalid.
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (!(c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c >= '0' && c <= '9')) {
                return true;
            }
        }
        return false;
    }
}
