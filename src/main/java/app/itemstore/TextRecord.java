/*
 * Data record with a Header, five int fields and a 32-element char array, all starting at zero.
 */
package app.itemstore;

class TextRecord {
    Header header = new Header();
    int kind;
    int left;
    int top;
    int right;
    int bottom;
    char[] chars = new char[32];
    int count;
}
