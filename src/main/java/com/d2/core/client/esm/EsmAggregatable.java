/*
 * Serializable aggregation payload that reports which AggregatableId kind it is.
 */
package com.d2.core.client.esm;

import java.io.Serializable;

public interface EsmAggregatable extends Serializable {

    AggregatableId getId();
}
