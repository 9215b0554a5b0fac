package com.d2.db.core.hibernate3;

/** Test entity whose id comes from SequenceIdentityGenerator (mapping H3SeqItem.hbm.xml). */
public class H3SeqItem {
    /**
     * Null until save assigns the next sequence value.
     */
    private Long id;

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
}
