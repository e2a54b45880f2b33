package app.itemstore;

/**
 * Class Header.
 */

class Header {
    /**
     * Both stage and size start at zero.
     */
    int stage;
    int size;

    Header() {
        stage = 0;
        size = 0;
    }
}
