/*
 * Key pairing a Category with a CompoundKey, used by EsmService.removeKey. Both parts are required
 * and neither changes after construction. equals and hashCode both depend on the two parts, so
 * equal keys hash alike in hash collections.
 */
package com.d2.core.client.esm;

import com.d2.core.client.CompoundKey;

import java.io.Serializable;

/**
 * EsmKey is composed of a category and a key
 */
public class EsmKey implements Serializable {

    private Category    m_category;
    private CompoundKey m_subKey;

    public EsmKey(Category category, CompoundKey subKey) {

        if (category == null)
            throw new IllegalArgumentException("category is null!");
        if (subKey == null)
            throw new IllegalArgumentException("subKey is null!");
        m_category = category;
        m_subKey = subKey;
    }

    public Category getCategory() {
        return m_category;
    }

    public CompoundKey getSubKey() {
        return m_subKey;
    }

    @Override
    public int hashCode() {
        // For example, a category hash of 10 and a subKey hash of 5 give 10 * 37 + 5 = 375.
        return m_category.hashCode() * 37 + m_subKey.hashCode();
    }

    @Override
    public boolean equals(Object obj) {

        if (obj == this)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof EsmKey))
            return false;
        EsmKey key = (EsmKey) obj;
        // A reference comparison is enough because Category instances are static singletons, and
        // Category.readResolve maps deserialized copies back to them.
        if (key.m_category != this.m_category)
            return false;
        // m_subKey is never null because the constructor rejects null, so this call cannot fail on
        // a null receiver.
        return key.m_subKey.equals(this.m_subKey);
    }

    @Override
    public String toString() {
        return "category=" + m_category + ":subKey=" + m_subKey;
    }
}
