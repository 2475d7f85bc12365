/*
 * Maps an OData "results" array into a list of recurring order check entries; Lombok generates its
 * accessors, constructors and builder.
 */
package com.aa.nova.auth.integration.sap.recurringorder.model.check;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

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
public class D {
    @JsonProperty("results")
    private ArrayList<SapRecurringOrderCheck> sapRecurringOrderChecks;
}
