/*
 * Value pair of cluster id and schema version; Lombok generates accessors.
 */
package com.renbelio.adminconsole;

import lombok.Data;

@Data
public class DBServerPreference {
    private final Long clusterId;
    private final String schemaVersion;

}
