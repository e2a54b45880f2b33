/*
 * Plain data record: a Header plus three int fields, all starting at zero.
 */
package app.itemstore;

class CountRecord {
    Header header = new Header();
    int kind;
    int index;
    int value;
}
