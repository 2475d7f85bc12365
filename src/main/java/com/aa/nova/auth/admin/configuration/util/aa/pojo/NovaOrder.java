/*
 * Plain order holder built by Lombok. It carries the customer's mobile number, the stored profile
 * and a free-form string saying how often the order recurs.
 */
package com.aa.nova.auth.admin.configuration.util.aa.pojo;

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
public class NovaOrder {
    private String customerMobileNumber;

    private NovaCustomerProfile novaCustomerProfile;

    private String recurringFrequency;
}
