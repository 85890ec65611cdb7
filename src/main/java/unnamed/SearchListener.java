/*
 * Callbacks from a search box: a submitted query, changed text, opening and closing.
 */
package unnamed;

public interface SearchListener {
    void onSearchSubmit(String q);

    void onSearchTextChanged(String q);

    void onSearchOpened();

    void onSearchClosed();
}
