package app.itemstore;

/**
 * Class Header.
 */

class Header {
    /**
     * Both offset and size start at zero.
     */
    int offset;
    int size;

    Header() {
        offset = 0;
        size = 0;
    }
}
