/*
 * Data record holding a Header and six int fields, all starting at zero.
 */
package app.itemstore;

class StatRecord {
    Header header = new Header();
    int kind;
    int index;
    int x;
    int y;
    int w;
    int h;
}
