package app.message;

public class Static {
    // ids of the classes whose static initialiser has run; an id may be recorded more than once
    public static boolean[] loaded = new boolean[64];

    public static void regClass(int id) {
        loaded[id] = true;
    }
}
