/*
 * A plain bean with an id, a name, two DomainPartition values and an array of GameFeatureId.
 * Hibernate 2 reads and fills it through its getters and setters.
 */
package com.d2.db.core.hibernate2;

import com.d2.core.client.DomainPartition;
import com.d2.core.client.GameFeatureId;

/** Test entity of the Hibernate 2 tests (mapping H2Item.hbm.xml). */
public class H2Item {
    private Long id;
    private String name;
    private DomainPartition partition;
    /**
     * Stored in its own column. The service test expects a non-null key here to survive a round
     * trip unchanged.
     */
    private DomainPartition nonNullKeyPartition;
    private GameFeatureId[] features;

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public DomainPartition getPartition() { return partition; }
    public void setPartition(DomainPartition partition) { this.partition = partition; }
    public DomainPartition getNonNullKeyPartition() { return nonNullKeyPartition; }
    public void setNonNullKeyPartition(DomainPartition p) { this.nonNullKeyPartition = p; }
    public GameFeatureId[] getFeatures() { return features; }
    public void setFeatures(GameFeatureId[] features) { this.features = features; }
}
