/*
 * Source of the current process id as a CompoundKey, queried by ProcessId.get.
 */
package com.d2.core.client.esm;

import com.d2.core.client.CompoundKey;

public interface ProcessIdGetter {
    CompoundKey getProcessId();
}
