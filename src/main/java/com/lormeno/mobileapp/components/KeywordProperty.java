package com.lormeno.mobileapp.components;

/**
 * A search or refine keyword and whether it is checked. Two properties are equal when their
 * keywords are, whatever their state, so a clone finds its original in a list.
 */
public class KeywordProperty {

    public String mKeyword;
    public boolean mActive;

    public KeywordProperty(String keyword, boolean active) {
        mKeyword = keyword;
        mActive = active;
    }

    public KeywordProperty(KeywordProperty keywordProperty) {
        this(keywordProperty.mKeyword, keywordProperty.mActive);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof KeywordProperty)) {
            return false;
        }
        String keyword = ((KeywordProperty) o).mKeyword;
        return (mKeyword != null) ? mKeyword.equals(keyword) : (keyword == null);
    }

    @Override
    public int hashCode() {
        return (mKeyword != null) ? mKeyword.hashCode() : 0;
    }

}
