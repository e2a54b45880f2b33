/*
 * Data record holding a Header and six int fields, all starting at zero.
 */
package app.itemstore;

class ItemRecord {
    Header header = new Header();
    int kind;
    int index;
    int flags;
    int width;
    int height;
    int depth;
}
