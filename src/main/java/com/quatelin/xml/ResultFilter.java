/*
 * Base for filters that rewrite %-delimited tags in XML text. Subclasses implement filter and
 * updateReferences, while getTag always returns the shared '%' character.
 */
package com.quatelin.xml;

/**
 * A filter that rewrites tags in XML content, a tag being a name between two tag characters, e.g. %ISO%.
 */
public abstract class ResultFilter {
    private static final char TAG = '%';

    /**
     * Rewrites the tags in the content
     * 
     * @param in The content
     * @return The content with its tags rewritten
     */
    public abstract String filter(String in);

    /**
     * Builds the tags this filter looks for
     */
    protected abstract void updateReferences();

    /**
     * Gets the character that opens and closes a tag
     * 
     * @return The tag character
     */
    public char getTag() {
        return TAG;
    }
}
