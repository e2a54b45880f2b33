/*
 * Data record holding a Header and four int fields, all starting at zero.
 */
package app.itemstore;

class PairRecord {
    Header header = new Header();
    int kind;
    int index;
    int value;
    int extra;
}
