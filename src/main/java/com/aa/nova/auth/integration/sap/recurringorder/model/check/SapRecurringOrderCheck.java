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
     * The OData "__metadata" object is held as a plain string here, so Jackson must be able to
     * coerce it.
     */
    @JsonProperty("__metadata")
    private String __metadata;

    @JsonProperty("ObjectID")
    private String objectId;

    @JsonProperty("BuyerID")
    private String buyerID;

    @JsonProperty("RecurringSalesOrder")
    private String recurringSalesOrder;
}
