/*
 * Outer wrapper of SAP's creation answer. Jackson reads {"d":{"results":{...}}} through d into D,
 * and from there into SapRecurringOrderOut.
 */
package com.aa.nova.auth.integration.sap.recurringorder.model.creation.out;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class Root {
    @JsonProperty("d")
    private D d;
}
