package app.itemstore;

class Entry {
    int rating;
    int score;
    int deadline;
    int status;
    int playerId;
    /**
     * name has no initial array and stays null until assigned.
     */
    char[] name;
}
