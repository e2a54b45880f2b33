/*
 * Holds no fields; its constructor only builds a Header that it does not keep.
 */
package app.itemstore;

class Holder {
    Holder() {
        new Header();
    }
}
