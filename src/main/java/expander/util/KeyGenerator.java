package expander.util;

/**
 * Assures a key is unique within a simple name space ...
 *
 */
public class KeyGenerator {

    private int counter;

    /**
     * Initializes a key generator that creates keys from inStartCount.
     */
    public KeyGenerator(int inStartCount) {
        counter = inStartCount;
    }

    /**
     * Creates a unique key
     *
     * @return a key which can be distinguished  from all previous keys generated
     */
    public String getUniqueKey() {
        // Post-increment, so a start of 5 yields Key5, then Key6. Keys are unique only per
        // instance, and the int wraps to negative after MAX_VALUE.
        return "Key" + counter++;
    }

    /**
     * Appends a unique key to a given string
     *
     * @param inBuffer the StringBuffer instance in which the unique key will be written
     */
    public void getUniqueKey(StringBuffer inBuffer) {
        // A null buffer returns without consuming a key.
        if (inBuffer == null) return;

        inBuffer.append(getUniqueKey());
    }
}
