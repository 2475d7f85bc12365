/*
 * Holds one entry of the recurring order check result, with Jackson filling each field from the
 * JSON key named in its annotation. The service treats the first entry as found when its BuyerID
 * is not an empty string.
 */
package com.aa.nova.auth.integration.sap.recurringorder.model.check;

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
public class SapRecurringOrderCheck {
    /**
     * The OData "__metadata" object ({"uri": ..., "type": ...}), kept as Jackson reads it.
     */
    @JsonProperty("__metadata")
    private Object __metadata;

    @JsonProperty("ObjectID")
    private String objectId;

    @JsonProperty("BuyerID")
    private String buyerID;

    @JsonProperty("RecurringSalesOrder")
    private String recurringSalesOrder;
}
