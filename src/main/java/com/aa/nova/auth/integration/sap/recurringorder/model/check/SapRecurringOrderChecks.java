/*
 * Carries the same "results" list of check entries as D, mapped from the JSON "results" key, with
 * Lombok generating accessors, constructors and a builder.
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
public class SapRecurringOrderChecks {
    @JsonProperty("results")
    private ArrayList<SapRecurringOrderCheck> sapRecurringOrderChecks;
    
}
