package app.itemstore;

class Entry {
    int kind;
    int index;
    int x;
    int y;
    int length;
    /**
     * chars has no initial array and stays null until assigned.
     */
    char[] chars;
}
