package asi.searchlib;

/**
 * The SearchJNI is the java part of the SearchEngine wrapper,
 * it invokes native routines (wrapped in the searchdll library) to
 * invoke the search engine in the native layer.
 */

public class SearchJNI {
    static {
        // The native library is loaded once when the class is first used, so a missing searchdll
        // fails class initialisation before any native method can be called.
        System.loadLibrary("searchdll");
    }

    public static SearchJNI instance = null;

    public SearchJNI() {
    }

    public native String search(String p1, String p2);


    /**
     * wrap around the full text search routine in the native layer
     * @param query
     * @param imageInfo
     * @param images
     * @param people
     * @param ugc
     * @param portal
     * @param mobile
     * @param limit
     * @return hit search result
     */
    public native String fullTextSearch(String query, String imageInfo, String images,
                                        boolean people, boolean ugc, boolean portal, boolean mobile, int limit);

    /**
     * wrap around the search context routine in the native layer
     * @param query
     * @param doc_id
     * @param portal_link
     */
    public native String getSearchContext(String query, String doc_id, String portal_link,
                                          boolean p, boolean ugc, boolean portal, boolean en, int len);

    public native boolean validateMacAddress(String validatePattern);

    /**
     * The instance is created lazily and without locking, so two threads calling this at once may
     * each build their own SearchJNI.
     */
    public static SearchJNI getInstance() {
        if (instance == null) {
            instance = new SearchJNI();
        }

        return instance;
    }


}
