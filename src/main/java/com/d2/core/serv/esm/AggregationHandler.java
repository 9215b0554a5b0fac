/*
 * Contract for per-kind aggregators: process adds one submitted item to a running total, and
 * getData drains those totals for reporting.
 */
package com.d2.core.serv.esm;

import com.d2.core.client.esm.EsmAggregatable;

import java.util.List;

interface AggregationHandler
{
	public void process( EsmAggregatable data );
	public List getData();
}
