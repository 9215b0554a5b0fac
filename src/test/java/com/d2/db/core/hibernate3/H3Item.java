/*
 * A plain mutable entity that Hibernate fills through its getters and setters. Its id is a Long,
 * so it can stay null until save, and partition may stay null, as partitionUserType checks.
 */
package com.d2.db.core.hibernate3;

import com.d2.core.client.DomainPartition;

/** Test entity of the Hibernate 3 tests (mapping H3Item.hbm.xml). */
public class H3Item {
    private Long id;
    private String name;
    private int qty;
    private DomainPartition partition;

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getQty() { return qty; }
    public void setQty(int qty) { this.qty = qty; }
    public DomainPartition getPartition() { return partition; }
    public void setPartition(DomainPartition partition) { this.partition = partition; }
}
