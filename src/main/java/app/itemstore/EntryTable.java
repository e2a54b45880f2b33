/*
 * Data record pairing a Header with two ints and a ten-slot Entry array whose slots start null.
 */
package app.itemstore;

class EntryTable {
    Header header = new Header();
    int capacity;
    int state;
    Entry[] items = new Entry[10];
}
